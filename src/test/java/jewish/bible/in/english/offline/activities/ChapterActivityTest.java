/*
 * Robolectric tests for ChapterActivity, the screen that shows one chapter's verses. Each test
 * builds a launch intent with reading() and starts the screen with open(), which runs the full
 * lifecycle and then TestData.settle(). It then inspects bound rows through row() and holder(), or
 * reads the next started intent from the activity's shadow. setUp and tearDown both call
 * TestData.reset(), so every test is bracketed by it. The "BiblePreferences" file is read directly
 * to check what the screen stored. reading, open and row are package-visible statics because
 * VerseActionsTest reuses them.
 */
package jewish.bible.in.english.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import adapters.VerseCursorAdapter;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
    private Application app;
    /**
     * The same preferences file the screen writes to; tests read keys such as lastGenesis,
     * fontSize and the show* switches from it, and write isPurchased into it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the application is fetched and again in tearDown, so reset always
        // brackets each test.
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Loading comes after the preferences handle is taken; the assertions below depend on the
        // sample chapters this call puts in place.
        TestData.load(app);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /**
     * Builds the launch intent: book number, book name, chapter, the book's chapter count and a
     * target verse, with rwqsvDown fixed to "Chap". For example, reading(app, 1, "Genesis", 1, 3,
     * 3) opens Genesis 1 of 3 with verse 3 targeted, while tests that target no verse pass 0.
     */
    static Intent reading(Context context, int book, String name, int chapter, int count, int verse) {
        return new Intent(context, ChapterActivity.class).putExtra("Book", book).putExtra("BookName", name)
                .putExtra("Chap", chapter).putExtra("ChapQuant", count).putExtra("Ver", verse).putExtra("rwqsvDown", "Chap");
    }

    /**
     * setup() drives the activity through create, start and resume before settle is called, so the
     * list is populated when the caller looks at it.
     */
    static ChapterActivity open(Intent intent) throws Exception {
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        TestData.settle();
        return activity;
    }

    /**
     * Passing a null convertView makes the adapter inflate and bind a new row on every call;
     * passing an existing row instead exercises view reuse.
     */
    static View row(ChapterActivity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The adapter stores a VerseViewHolder as each row's tag, so the tag gives direct access to
     * the row's text views.
     */
    private static VerseCursorAdapter.VerseViewHolder holder(View row) {
        return (VerseCursorAdapter.VerseViewHolder) row.getTag();
    }

    @Test
    public void theChapterIsShownWithItsHeadingCommentaryAndTargetVerse() throws Exception {
        // Genesis chapter 1 of 3 with verse 3 as the target, which the colour checks below depend
        // on.
        ChapterActivity activity = open(reading(app, 1, "Genesis", 1, 3, 3));
        ListView list = activity.findViewById(android.R.id.list);
        // Eight rows are the verses of the sample chapter; the list has no header, so position n
        // shows verse n + 1.
        assertEquals(8, list.getAdapter().getCount());

        VerseCursorAdapter.VerseViewHolder first = holder(row(activity, 0));
        assertEquals("1", first.verseNumber.getText().toString());
        assertEquals("In the beginning God created the heaven and the earth.", first.verseText.getText().toString());
        assertEquals("The Creation", first.subheading.getText().toString());
        assertEquals(View.VISIBLE, first.commentText.getVisibility());
        // Only verse 1 carries a subheading, so the row at position 1 hides the field rather than
        // leaving it blank.
        assertEquals(View.GONE, holder(row(activity, 1)).subheading.getVisibility());
        // Verse 2 has no commentary, so a row reused from verse 1 keeps none of it.
        assertEquals("", holder(list.getAdapter().getView(1, row(activity, 0), list)).commentText.getText().toString());

        // The verse asked for is coloured apart from the others.
        assertEquals(app.getColor(R.color.ugtdpAur), ((ColorDrawable) row(activity, 2).getBackground()).getColor());
        // Position 1 is verse 2, which was not requested, so it keeps the ordinary row colour
        // while position 2 (verse 3) uses the target colour.
        assertEquals(app.getColor(R.color.hprevaSlaugh), ((ColorDrawable) row(activity, 1).getBackground()).getColor());
    }

    /**
     * Clicks the arrow, then returns whatever activity the click started; the result is null when
     * the click started nothing.
     */
    private Intent next(ChapterActivity activity, int arrow) {
        activity.findViewById(arrow).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void arrowsMoveThroughChaptersAndAcrossBooks() throws Exception {
        // A next arrow inside a book keeps the book and adds one to the chapter: Genesis 1 becomes
        // chapter 2.
        Intent second = next(open(reading(app, 1, "Genesis", 1, 3, 0)), R.id.next);
        assertEquals(1, second.getIntExtra("Book", 0));
        assertEquals(2, second.getIntExtra("Chap", 0));

        // From the last chapter (3 of 3), next crosses into book 2 at chapter 1 and carries
        // Exodus's own name and its chapter count of 2.
        Intent exodus = next(open(reading(app, 1, "Genesis", 3, 3, 0)), R.id.next);
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals(1, exodus.getIntExtra("Chap", 0));
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        assertEquals(2, exodus.getIntExtra("ChapQuant", 0));

        // Previous from Exodus 1 lands on Genesis's last chapter, 3, and records that chapter as
        // the string "3" under lastGenesis.
        Intent genesis = next(open(reading(app, 2, "Exodus", 1, 2, 0)), R.id.prev);
        assertEquals(1, genesis.getIntExtra("Book", 0));
        assertEquals(3, genesis.getIntExtra("Chap", 0));
        assertEquals("3", prefs.getString("lastGenesis", null));

        // At the two ends of the canon, previous from Genesis 1 and next from Revelation (book 66,
        // 1 of 1 chapters) start no activity.
        assertNull(next(open(reading(app, 1, "Genesis", 1, 3, 0)), R.id.prev));
        assertNull(next(open(reading(app, 66, "Revelation", 1, 1, 0)), R.id.next));
    }

    @Test
    public void aSwipeOpensTheNextChapterAndHomeGoesHome() throws Exception {
        ChapterActivity activity = open(reading(app, 19, "Psalms", 1, 3, 0));
        // A swipe on the verse list moves forward just as the next arrow does, opening chapter 2
        // of Psalms.
        TestData.swipe(activity.findViewById(android.R.id.list), 400, 60);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("Chap", 0));

        // The home button starts MainActivity; the test checks only the component class name.
        activity.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChapterPickerOpensThePickedChapter() throws Exception {
        ChapterActivity activity = open(reading(app, 19, "Psalms", 1, 3, 0));
        ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.pkznCdqoa)).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker offers one entry per chapter in ChapQuant, which is 3 here. Picking index 2
        // opens chapter 3, so the zero-based index maps to chapter index + 1 within the same book.
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(2);
        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, picked.getIntExtra("Chap", 0));
        assertEquals(19, picked.getIntExtra("Book", 0));
    }

    @Test
    public void theFontSizeIsStoredAndShown() throws Exception {
        ChapterActivity activity = open(reading(app, 19, "Psalms", 1, 3, 0));
        // The text button opens a size list; choosing item 3 stores 3 under fontSize.
        activity.findViewById(R.id.text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        // Only a newly opened screen is checked: the stored size 3 shows up as a configuration
        // font scale of 1.3, compared within 0.001 because it is a float.
        ChapterActivity again = open(reading(app, 19, "Psalms", 1, 3, 0));
        assertEquals(1.3f, again.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void togglesAreKept() throws Exception {
        ChapterActivity activity = open(reading(app, 1, "Genesis", 1, 3, 0));
        // Each switch is clicked once, turning off comments and numbers; the defaults passed to
        // getBoolean below are true, so false proves a stored value.
        activity.findViewById(R.id.comments).performClick();
        // With no note saved the notes switch stays on.
        activity.findViewById(R.id.notes).performClick();
        activity.findViewById(R.id.numbers).performClick();
        TestData.settle();
        assertFalse(prefs.getBoolean("showComments", true));
        assertTrue(prefs.getBoolean("showNotes", true));
        assertFalse(prefs.getBoolean("showNumbers", true));
        assertEquals(View.GONE, holder(row(activity, 0)).commentText.getVisibility());
        // Hidden verse numbers become INVISIBLE, keeping their space in the row, while hidden
        // comments become GONE.
        assertEquals(View.INVISIBLE, holder(row(activity, 0)).verseNumber.getVisibility());

        // A freshly opened screen reads the stored switch, so comments start hidden without any
        // click.
        ChapterActivity reopened = open(reading(app, 1, "Genesis", 1, 3, 0));
        assertEquals(View.GONE, holder(row(reopened, 0)).commentText.getVisibility());
    }

    @Test
    public void searchFiltersTheVersesAndSaysWhenNothingMatches() throws Exception {
        ChapterActivity activity = open(reading(app, 1, "Genesis", 1, 3, 0));
        ListView list = activity.findViewById(android.R.id.list);
        // The query callback is called directly instead of going through a search view. "light"
        // matches three verses of the sample chapter, and the first remaining row contains the
        // word.
        activity.onQueryTextChange("light");
        TestData.settle();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(holder(row(activity, 0)).verseText.getText().toString().contains("light"));

        // A query with no match empties the adapter, and the list's empty view,
        // android.R.id.empty, becomes visible.
        activity.onQueryTextChange("locust");
        TestData.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    /** Robolectric's engine has no playback to ask: it is speaking from a speak until a stop. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // getLastSpokenText() is non-null once anything has been spoken and isStopped() turns
            // true on stop, so this reports speaking from the first speak until a stop.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void listenReadsTheChapterAndASecondTapStops() throws Exception {
        // The controller is kept, unlike with open(), so the test can pause and resume this same
        // screen later.
        ActivityController<ChapterActivity> reader = Robolectric.buildActivity(ChapterActivity.class, reading(app, 19, "Psalms", 1, 3, 0)).setup();
        ChapterActivity activity = reader.get();
        TestData.settle();
        // The first tap creates a TextToSpeech instance; the shadow of the most recent instance is
        // then fetched to inspect it.
        activity.findViewById(R.id.sound).performClick();
        TestData.settle();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test delivers SUCCESS through the stored init listener itself. After that the
        // chapter is read: the spoken list includes the heading "Psalms 1", and the last text
        // spoken is the chapter's closing verse.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestData.settle();
        assertTrue(speech.getSpokenTextList().contains("Psalms 1"));
        assertTrue(speech.getLastSpokenText().startsWith("For the LORD knoweth"));
        assertFalse(speech.isStopped());

        // A tap while the engine reports speaking stops it, which depends on the
        // SpeakingTextToSpeech shadow set in @Config.
        activity.findViewById(R.id.sound).performClick();
        assertTrue(speech.isStopped());

        // The next chapter's screen releases the shared engine when it is left; back here, a tap
        // builds a new one.
        reader.pause();
        // The second chapter's screen is opened on top and then backed out of, while this screen
        // sits paused.
        open(reading(app, 19, "Psalms", 2, 3, 0)).onBackPressed();
        reader.resume();
        activity.findViewById(R.id.sound).performClick();
        // After resuming, a tap yields a different engine instance from the one captured earlier.
        assertNotSame(speech, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()));
    }

    @Test
    public void theAdSlotFallsBackToTheWebBanner() throws Exception {
        ChapterActivity activity = open(reading(app, 19, "Psalms", 1, 3, 0));
        // Without a purchase the ad slot shows the WebView banner, loaded from the
        // R.string.nbecauDobrath resource followed by the banner page path.
        WebView banner = activity.findViewById(R.id.lczamLikene);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.nbecauDobrath) + "a/jewish.bible.in.english.offline.banner.html",
                shadowOf(banner).getLastLoadedUrl());

        // commit() writes synchronously, so the next screen built reads isPurchased as true and
        // hides R.id.wjesseNeariah.
        prefs.edit().putBoolean("isPurchased", true).commit();
        ChapterActivity purchased = open(reading(app, 19, "Psalms", 1, 3, 0));
        assertEquals(View.GONE, purchased.findViewById(R.id.wjesseNeariah).getVisibility());
    }

    @Test
    public void tenBacksBringTheExitDialog() throws Exception {
        // backPressCount is a static field set directly before the screen opens, so the single
        // back press below is the tenth.
        jewish.bible.in.english.offline.BreadOxp.backPressCount = 9;
        ChapterActivity activity = open(reading(app, 19, "Psalms", 1, 3, 0));
        activity.onBackPressed();
        // The exit prompt is detected only as the latest dialog being shown.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
