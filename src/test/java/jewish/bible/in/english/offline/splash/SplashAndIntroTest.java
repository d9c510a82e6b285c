/*
 * Exercises the launcher flow and the intro screens. launch and movesOn build SplashActivity from
 * the package's launcher intent, then alternate TestData.settle with advancing the main looper
 * until the splash starts another activity, and return that intent. Tests check the target
 * (MainActivity, or CyjShoulde when state is 1 and timesPerm is low), the preferences the splash
 * wrote from the backend's config, and the intro's buttons, pages and dialogs. Each test begins
 * and ends with TestData.reset.
 */
package jewish.bible.in.english.offline.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import backend.BackendStandIn;

import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAndIntroTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /** Starts the launcher activity as the host does and waits until it hands over to a screen. */
    static Intent launch(Application app) throws Exception {
        // Static and taking the app as an argument, so it needs no instance of this test. It
        // throws AssertionError when no activity starts within movesOn's limit.
        return movesOn(splash(app).setup().get());
    }

    private static ActivityController<SplashActivity> splash(Application app) {
        // Uses the package's own launcher intent, so the splash sees the same action and
        // categories as a start from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher);
    }

    private static Intent movesOn(Activity splash) throws Exception {
        // Gives up after at most 40 rounds of 500 ms of looper time, that is 20 simulated seconds.
        for (int i = 0; i < 40; i++) {
            TestData.settle();
            // idleFor moves the paused main looper's clock forward and runs whatever was posted
            // for that time, so delayed handlers in the splash get to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                // The hand-off must finish the splash as well as start the next screen.
                assertTrue(splash.isFinishing());
                return next;
            }
        }
        throw new AssertionError("the splash never moved on");
    }

    @Test
    public void theSplashReachesHomeWithTheConfigServedByTheBackend() throws Exception {
        BackendStandIn backend = BackendStandIn.start(BackendStandIn.PORT, Paths.get(System.getProperty("backend.folder")));
        try {
            Intent home = launch(app);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // The rwqsvDown extra names the sender: "Splash" here, and "IntroActivity" when coming
            // from the intro.
            assertEquals("Splash", home.getStringExtra("rwqsvDown"));
            // With the folder's config served, the splash stores uvhoqpCkpuz true, natives 3,
            // store 1 and canbuy 1.
            assertTrue(prefs.getBoolean("uvhoqpCkpuz", false));
            assertEquals(3, prefs.getInt("natives", 0));
            assertEquals(1, prefs.getInt("store", 0));
            assertEquals(1, prefs.getInt("canbuy", 0));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFailingConfigRequestStillReachesHome() throws Exception {
        // Without a server the config request fails, yet the splash still moves on and writes no
        // natives value.
        Intent home = launch(app);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(prefs.contains("natives"));
    }

    @Test
    public void aSplashLeftAndResumedStillMovesOn() throws Exception {
        // setup followed by pause leaves the splash in the background while ten seconds of looper
        // time pass. After resume it must still hand over within movesOn's limit.
        ActivityController<SplashActivity> splash = splash(app).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent home = movesOn(splash.resume().get());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aFirstRunNeedingPermissionsGoesToTheIntroAndLaterRunsGoHome() throws Exception {
        // With state 1 and no timesPerm yet, the first launch goes to CyjShoulde and raises
        // timesPerm to 1. Once timesPerm is 2, the next launch goes to MainActivity.
        prefs.edit().putInt("state", 1).commit();
        Intent intro = launch(app);
        assertEquals(CyjShoulde.class.getName(), intro.getComponent().getClassName());
        assertEquals(1, prefs.getInt("timesPerm", 0));

        prefs.edit().putInt("timesPerm", 2).commit();
        assertEquals(MainActivity.class.getName(), launch(app).getComponent().getClassName());
    }

    private CyjShoulde openIntro() {
        prefs.edit().putInt("state", 1).commit();
        // setup runs create, start and resume; the idle afterwards lets work posted during startup
        // run before pages are looked up.
        CyjShoulde intro = Robolectric.buildActivity(CyjShoulde.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    private static Fragment page(CyjShoulde intro, int position) {
        // Looks a page up by the tag a FragmentPagerAdapter gives it, android:switcher:<pager
        // id>:<position>. It is null until the pager has created that page.
        return intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wajbzpWherewi + ":" + position);
    }

    @Test
    public void theIntroFinishReachesHome() {
        CyjShoulde intro = openIntro();
        Button next = intro.findViewById(R.id.button);
        // Three clicks reach page 3, where the button's text must be gomefcWakug; the next click
        // leaves for MainActivity.
        for (int i = 0; i < 3; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.gomefcWakug), next.getText().toString());
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("rwqsvDown"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theVendorSlideOpensNothingWhereItsScreenIsMissing() {
        // checkActivities(true) makes startActivity throw for intents that no activity resolves.
        // The vendor slide must then start nothing and leave its preference key unset.
        shadowOf(app).checkActivities(true);
        CyjShoulde intro = Robolectric.buildActivity(CyjShoulde.class,
                new Intent(app, CyjShoulde.class).putExtra("Is_Xiaomi", true)).setup().get();
        ViewPager pager = intro.findViewById(R.id.wajbzpWherewi);
        // With the vendor extra set, the vendor slide sits second from the end of the adapter.
        int vendor = pager.getAdapter().getCount() - 2;
        pager.setCurrentItem(vendor);
        shadowOf(Looper.getMainLooper()).idle();
        page(intro, vendor).getView().findViewById(R.id.pyoungSjnhp).performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(prefs.contains("xiaomiPermission"));
    }

    @Test
    public void slidesAskForTheirPermissionAndTheLastOneCanStopAsking() {
        CyjShoulde intro = openIntro();
        Fragment phone = page(intro, 1);
        assertNotNull(phone);
        phone.getView().findViewById(R.id.pyoungSjnhp).performClick();
        // Confirming the explanation dialog is what triggers the runtime permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the low 16 bits are compared, so bits the host may add above them for a fragment's
        // request don't matter; this page asks with code 35.
        assertEquals(35, shadowOf(intro).getLastRequestedPermission().requestCode & 0xffff);

        ((ViewPager) intro.findViewById(R.id.wajbzpWherewi)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // On page 3, jwordSanctua opens a dialog whose positive button must set neverPermissions.
        page(intro, 3).getView().findViewById(R.id.jwordSanctua).performClick();
        AlertDialog never = (AlertDialog) ShadowDialog.getLatestDialog();
        never.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("neverPermissions", false));
    }
}
