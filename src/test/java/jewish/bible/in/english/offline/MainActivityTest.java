/*
 * Drives MainActivity on a loaded database and checks three things: its book grid and tabs, the
 * screens its taps and menu items start, and the deferred actions it reads from BiblePreferences
 * when it starts. Each test resets and loads TestData. start builds the activity and idles the
 * main looper so that posted work has run. Screens that are opened are checked through the
 * shadow's queue of started intents, whose extras carry book, chapter, verse and the rwqsvDown
 * origin. saveList writes the dailyVerse and rememberVerse values as JSON arrays read by position.
 */
package jewish.bible.in.english.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import jewish.bible.in.english.offline.activities.ChapterActivity;
import jewish.bible.in.english.offline.activities.ChaptersActivity;
import jewish.bible.in.english.offline.splash.VerseShareActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        TestData.load(app);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /**
     * Builds the activity with no intent extras and idles the main looper so work posted during
     * creation has run before anything is checked.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Builds the first cell straight from the adapter with no layout pass and reads its
     * ggrownMigdale text. It shows what the adapter binds for position 0.
     */
    private String firstBook(GridView grid) {
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ggrownMigdale)).getText().toString();
    }

    @Test
    public void theThreeTabsListTheirBooks() throws Exception {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.earoseRulers);
        // The grid first lists all 66 books, and the two tab clicks narrow it to 39 and 27.
        assertEquals(66, grid.getAdapter().getCount());

        activity.findViewById(R.id.tshadoSwept).performClick();
        TestData.settle();
        assertEquals(39, grid.getAdapter().getCount());
        assertEquals("Genesis", firstBook(grid));

        activity.findViewById(R.id.rserviMsd).performClick();
        TestData.settle();
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals("Matthew", firstBook(grid));
        // The chosen tab is stored under lastTab as the name of its view id.
        assertEquals("rserviMsd", prefs.getString("lastTab", ""));

        // A swipe to the left goes on to the next tab, from the new books round to all of them.
        TestData.swipe(grid, 400, 60);
        TestData.settle();
        assertEquals(66, grid.getAdapter().getCount());
    }

    @Test
    public void aBookTapOpensItsChapters() {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.earoseRulers);
        // Position 18 is the nineteenth book, Psalms, so id 19 is passed to ChaptersActivity and
        // also stored as lastBook.
        grid.performItemClick(grid.getAdapter().getView(18, null, grid), 18, grid.getAdapter().getItemId(18));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(19, next.getIntExtra("Book", 0));
        assertEquals("Psalms", next.getStringExtra("BookName"));
        assertEquals("Main", next.getStringExtra("rwqsvDown"));
        assertEquals(19, prefs.getInt("lastBook", 0));
    }

    @Test
    public void theNightToggleStoresModType() {
        MainActivity activity = start();
        // clickMenuItem returns true only if the activity handled the night item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_night));
        assertEquals(2, prefs.getInt("modType", 0));
    }

    @Test
    public void dailyVerseMenuOpensTheSavedVerseOrARandomOne() throws Exception {
        MainActivity activity = start();
        // With no dailyVerse saved, the menu opens VerseShareActivity with origin Random.
        shadowOf(activity).clickMenuItem(R.id.menu_daily);
        Intent random = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("rwqsvDown"));

        // The list is read by position: text at 1, book id at 2, name at 3, verse at 4, chapter at
        // 5 and background at 7. Later, the remember entry has 4 and 2 in those places and gives
        // Ver 4 and Chap 2.
        saveList("dailyVerse", "3", "Blessed is the man", "19", "Psalms", "1", "1", "", "2");
        shadowOf(activity).clickMenuItem(R.id.menu_daily);
        Intent daily = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals("Main", daily.getStringExtra("rwqsvDown"));
        assertEquals("Blessed is the man", daily.getStringExtra("v_text"));
        assertEquals(2, daily.getIntExtra("imgBg", 0));
    }

    @Test
    public void deferredActionsOpenTheirScreenOnce() throws Exception {
        saveList("dailyVerse", "3", "Blessed is the man", "19", "Psalms", "1", "1", "", "2");
        // ExtraData "Daily" found at start opens the saved verse with origin Daily and book id 19,
        // then the key is set to an empty string.
        prefs.edit().putString("ExtraData", "Daily").commit();
        MainActivity activity = start();
        Intent daily = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals("Daily", daily.getStringExtra("rwqsvDown"));
        assertEquals(19, daily.getIntExtra("b_id", 0));
        assertEquals("", prefs.getString("ExtraData", null));

        saveList("rememberVerse", "3", "Blessed is the man", "19", "Psalms", "4", "2", "", "0");
        prefs.edit().putString("ExtraData", "Remember").commit();
        // A fresh start with ExtraData "Remember" opens ChapterActivity at the saved chapter and
        // verse instead of the share screen.
        Intent remember = shadowOf(start()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), remember.getComponent().getClassName());
        assertEquals(2, remember.getIntExtra("Chap", 0));
        assertEquals(4, remember.getIntExtra("Ver", 0));
    }

    @Test
    public void anUnknownDeferredActionIsLeftAsItIs() {
        // An ExtraData value that the activity does not know starts nothing and is left in place.
        prefs.edit().putString("ExtraData", "Elsewhere").commit();
        MainActivity activity = start();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Elsewhere", prefs.getString("ExtraData", null));
    }

    @Test
    public void launchesFromTheSplashAreCountedAndAskForNotifications() {
        // numRun starts at 1, and a launch whose origin is Splash raises it to 2, which is the run
        // that offers the toolbar prompt.
        prefs.edit().putInt("numRun", 1).commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("rwqsvDown", "Splash");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("numRun", 0));

        // The second run offers the quick toolbar; the notification rationale comes after it.
        android.app.AlertDialog toolPrompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.tool_prompt), shadowOf(toolPrompt).getMessage().toString());
        // Declining the toolbar prompt stores rateMeTool 1. Accepting the rationale that follows
        // then requests the notification permission with code 20.
        toolPrompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("rateMeTool", 0));

        android.app.AlertDialog rationale = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void menuScreensStartAndRemoveAdsStaysShut() throws Exception {
        MainActivity activity = start();
        // Each menu screen is built from the intent the menu started and then settled. It must not
        // finish itself, and its class name is the assertion message.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_random};
        for (int item : items) {
            shadowOf(activity).clickMenuItem(item);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> screen =
                    (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
            android.app.Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            TestData.settle();
            assertFalse(screen.getSimpleName(), opened.isFinishing());
        }
        // No store licence key is set, so Remove ads opens nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_ads);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backShowsTheExitDialog() {
        MainActivity activity = start();
        // The back press shows the exit dialog. Its no button closes the dialog and leaves the
        // activity running.
        activity.onBackPressed();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Stores the values as one JSON array string and commits synchronously, so the activity built
     * next reads them.
     */
    private void saveList(String key, String... values) {
        prefs.edit().putString(key, new JSONArray(Arrays.asList(values)).toString()).commit();
    }
}
