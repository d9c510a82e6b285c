/*
 * Tests VerseShareActivity in two modes. rwqsvDown "Random" draws a verse from the TestData
 * sample, while a given verse arrives in the extras v_text, b_name, v_number, c_number, b_id,
 * ChapQuant and imgBg. Tapping the reference or the text opens ChapterActivity, and zeleazaDeceit
 * brings a new background. vmixecOppress shares the card as a JPEG through the app's FileProvider,
 * while ktriumpEwes and back from a daily verse go to MainActivity.
 */
package jewish.bible.in.english.offline.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import app.bible.storage.BibleDatabase;

import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.activities.ChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerseShareActivityTest {
    private Application app;
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        // load returns the database the sample went into, used below to look up each book's
        // chapter count.
        database = TestData.load(app);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    private Intent givenVerse() {
        // This is verse 1 of Psalms chapter 2 (c_number 2, v_number 1), shown as "Psalms 2:1";
        // b_id 19 is passed on to the reader intent.
        return new Intent(app, VerseShareActivity.class).putExtra("rwqsvDown", "Verse").putExtra("v_text", "The LORD is my shepherd")
                .putExtra("b_name", "Psalms").putExtra("v_number", 1).putExtra("c_number", 2).putExtra("b_id", 19)
                .putExtra("ChapQuant", 3).putExtra("imgBg", 1);
    }

    private VerseShareActivity open(Intent intent) throws Exception {
        VerseShareActivity activity = Robolectric.buildActivity(VerseShareActivity.class, intent).setup().get();
        TestData.settle();
        return activity;
    }

    private static String text(VerseShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRandomVerseIsDrawnFromTheSampleAndANewOneWithTheBackground() throws Exception {
        VerseShareActivity activity = open(new Intent(app, VerseShareActivity.class).putExtra("rwqsvDown", "Random"));
        String reference = text(activity, R.id.bdhupgBehold);
        // The sample holds chapter 1 verses of these six books, so a drawn reference reads like
        // "Psalms 1:3".
        assertTrue(reference, reference.matches("(Genesis|Psalms|Proverbs|Isaiah|John|Romans) 1:\\d"));
        assertTrue(text(activity, R.id.djerusaPhfj).length() > 10);

        // The least sent verse comes next, so the new background brings another verse.
        activity.findViewById(R.id.zeleazaDeceit).performClick();
        assertTrue(text(activity, R.id.bdhupgBehold).matches("\\w+ 1:\\d"));
        assertFalse(reference.equals(text(activity, R.id.bdhupgBehold)));

        // Refreshing on through the sample's verses, of books with 3 and with 1 chapter, each
        // verse opens the reader with its own book's chapter count.
        for (int i = 0; i < 7; i++) {
            // Each round clicks the reference and compares the started intent's ChapQuant with the
            // database's count for its Book, so a one-chapter book can't open with a three-chapter
            // count.
            activity.findViewById(R.id.bdhupgBehold).performClick();
            Intent reader = shadowOf(activity).getNextStartedActivity();
            assertEquals(database.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));
            activity.findViewById(R.id.zeleazaDeceit).performClick();
        }
    }

    @Test
    public void aGivenVerseIsShownAndKeptAcrossRecreation() throws Exception {
        ActivityController<VerseShareActivity> controller =
                Robolectric.buildActivity(VerseShareActivity.class, givenVerse()).setup();
        TestData.settle();
        // The given text is shown in quotes, and the reference is built as b_name, a space,
        // c_number, a colon, then v_number.
        assertEquals("\"The LORD is my shepherd\"", text(controller.get(), R.id.djerusaPhfj));
        assertEquals("Psalms 2:1", text(controller.get(), R.id.bdhupgBehold));
        // recreate destroys and rebuilds the activity with its saved state; the reference must
        // come back as the given Psalms 2:1.
        controller.recreate();
        TestData.settle();
        assertEquals("Psalms 2:1", text(controller.get(), R.id.bdhupgBehold));
    }

    @Test
    public void shareSendsTheCardAsAnImage() throws Exception {
        // Registers an app that answers ACTION_SEND for image/jpeg, so the share has a target to
        // resolve.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), viewer);
        VerseShareActivity activity = open(givenVerse());
        activity.findViewById(R.id.vmixecOppress).performClick();
        // The started intent is a chooser, and its EXTRA_INTENT holds the actual send.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        assertEquals("content", image.getScheme());
        assertEquals("jewish.bible.in.english.offline.fileprovider", image.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Psalms 2:1"));
        // The stream is a content URI under the app's FileProvider authority, and it must open
        // through the content resolver, so the image file exists.
        assertNotNull(app.getContentResolver().openInputStream(image));

        // A storage permission answer shares to the target of its request code, here WhatsApp.
        activity.onRequestPermissionsResult(14, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        Intent again = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, again.getAction());
    }

    @Test
    public void theVerseOpensTheReaderAndNextGoesHome() throws Exception {
        VerseShareActivity activity = open(givenVerse());
        activity.findViewById(R.id.djerusaPhfj).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(19, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        // The reader gets Book, Chap and Ver from b_id, c_number and v_number, plus Daily 1.
        assertEquals(1, reader.getIntExtra("Daily", 0));

        activity.findViewById(R.id.ktriumpEwes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromADailyVerseGoesHome() throws Exception {
        // Setting rwqsvDown to Daily changes what back does: it starts MainActivity with rwqsvDown
        // "After".
        VerseShareActivity activity = open(givenVerse().putExtra("rwqsvDown", "Daily"));
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("After", home.getStringExtra("rwqsvDown"));
    }

    @Test
    public void withNoVerseToDrawTheRandomScreenStaysEmpty() throws Exception {
        // Resetting after setUp's load leaves no sample verse; the random screen must still open
        // and not finish.
        TestData.reset();
        VerseShareActivity activity = open(new Intent(app, VerseShareActivity.class).putExtra("rwqsvDown", "Random"));
        assertFalse(activity.isFinishing());
    }
}
