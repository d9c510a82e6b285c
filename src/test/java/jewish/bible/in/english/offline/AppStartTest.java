/*
 * Checks how the BreadOxp application starts. It covers the static splashEnabled and adReady
 * flags, the splashManager it creates, the app context it exposes, and what showSplashAd does when
 * no ad is held. Two tests change BiblePreferences or the running process list and then call
 * onCreate again on the application Robolectric already created. The static flags end up with
 * whatever that second onCreate set.
 */
package jewish.bible.in.english.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOnByDefaultRunsTheNoAdPath() {
        BreadOxp app = (BreadOxp) RuntimeEnvironment.getApplication();
        assertTrue(BreadOxp.splashEnabled);
        assertNotNull(app.splashManager);
        assertNotNull(BreadOxp.getAppContext());

        // The flag is an array so the lambda can set it. Because it is already true when
        // showSplashAd returns, the callback must have run synchronously.
        boolean[] done = {false};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.showSplashAd(activity, () -> done[0] = true);
        // No ad is held, so the caller goes on at once and the load the stand-in refuses ends.
        assertTrue(done[0]);
        assertTrue(BreadOxp.adReady);
    }

    @Test
    public void aProcessMissingFromTheRunningListStillStarts() {
        BreadOxp app = (BreadOxp) RuntimeEnvironment.getApplication();
        // The running list holds only another pid, so the app cannot find its own process in it
        // and must still enable the splash.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pid = android.os.Process.myPid() + 1;
        other.processName = "other";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        app.onCreate();
        assertTrue(BreadOxp.splashEnabled);
    }

    @Test
    public void splashPreferenceOffLeavesTheAdManagerOut() {
        BreadOxp app = (BreadOxp) RuntimeEnvironment.getApplication();
        // With splash at 0 and splashManager cleared beforehand, a null after onCreate shows that
        // the manager was not created again.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("splash", 0).commit();
        app.splashManager = null;
        app.onCreate();
        assertFalse(BreadOxp.splashEnabled);
        assertNull(app.splashManager);
    }
}
