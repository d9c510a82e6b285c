/*
 * Robolectric tests for the favourites, highlights and notes list screens against the sample
 * database. setUp loads the data and opens the database so tests can write flags, marks and notes
 * directly before opening a screen. Each test first opens the screen empty and expects its message
 * somewhere in the window. It then writes one Psalm 2:2 entry and reopens the screen. List
 * position 0 is a header, so a count of 2 means one entry, at position 1. The shared helpers check
 * that an entry opens the chapter reader, shares with a subject and drops a reused row's note.
 */
package jewish.bible.in.english.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.bible.storage.BibleDatabase;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.splash.VerseShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private Application app;
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        database = TestData.load(app);
        // The database is opened here because the tests call toggleVerseFlag, setVerseMark and
        // saveNote on it directly.
        database.openDatabase();
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /**
     * These screens are launched without an intent extra, then settled before any view is read.
     */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestData.settle();
        return activity;
    }

    private static ListView list(Activity activity) {
        // All three screens use R.id.tfmtseShema for their list, so one lookup serves them all.
        return activity.findViewById(R.id.tfmtseShema);
    }

    /** The row at a list position; position 0 is the list's header. */
    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** True when a view under the root shows the text, as a message bar does. */
    static boolean shows(View view, String text) {
        // The search is depth first and stops at the first match. Only the matching view's own
        // visibility is checked, not that of its parents, and the text must match exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clicks the first entry (position 1) and expects the reader at Psalms, book 19 with 3
     * chapters, at the given chapter and verse. It also checks the rwqsvDown value naming which
     * list the reading came from.
     */
    private void assertOpensReaderAt(Activity activity, int chapter, int verse, String source) {
        row(activity, 1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(19, reader.getIntExtra("Book", 0));
        assertEquals(chapter, reader.getIntExtra("Chap", 0));
        assertEquals(verse, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Psalms", reader.getStringExtra("BookName"));
        assertEquals(source, reader.getStringExtra("rwqsvDown"));
    }

    /** Psalm 2:2 is versiculos row 40 of the sample. */
    private static final String PSALM_2_2 = "40";

    @Test
    public void favouritesListAFlaggedVerseAndOpenItInTheReader() throws Exception {
        FavoritesActivity empty = open(FavoritesActivity.class);
        // With nothing flagged, the screen shows R.string.itvgrjComfor.
        assertTrue(shows(empty.getWindow().getDecorView(), app.getString(R.string.itvgrjComfor)));

        // Flagging the Psalm 2:2 row produces one entry, and the reopened list holds that entry
        // plus the header.
        database.toggleVerseFlag(PSALM_2_2);
        FavoritesActivity activity = open(FavoritesActivity.class);
        assertEquals(2, list(activity).getAdapter().getCount());
        View row = row(activity, 1);
        assertEquals("Psalms", text(row, R.id.bookTitle));
        // The chapter is shown as "2:" with its colon, and the verse number is shown in a separate
        // view.
        assertEquals("2:", text(row, R.id.ofeareVision));
        assertEquals("2", text(row, R.id.vterebinAgains));
        assertTrue(text(row, R.id.icongregLamenta).startsWith("The kings of the earth"));
        assertOpensReaderAt(activity, 2, 2, "Fav");
        assertSharesWithSubject(activity);

        // Flagging row "41" as well gives the list a second entry, so a row bound to position 1
        // can be reused at position 2.
        database.toggleVerseFlag("41");
        assertAReusedRowDropsTheNote(FavoritesActivity.class);
    }

    /** A row that showed Psalm 2:2's note and is reused for the next listed verse, with none, shows no note. */
    private void assertAReusedRowDropsTheNote(Class<? extends Activity> screen) throws Exception {
        // The note is saved for Psalm 2:2 before the screen opens. The row bound at position 1
        // then shows "Kings", and the same view rebound at position 2 must show empty note text.
        database.saveNote(190, 2, 2, "Kings");
        ListView list = list(open(screen));
        View noted = list.getAdapter().getView(1, null, list);
        assertEquals("Kings", text(noted, R.id.noteText));
        assertEquals("", text(list.getAdapter().getView(2, noted, list), R.id.noteText));
    }

    private void assertSharesWithSubject(Activity activity) {
        // The share item is chosen on position 1. The started activity is a chooser whose
        // EXTRA_INTENT holds the send intent, with subject R.string.kindeedJpmrc and text
        // containing "Psalms 2:2".
        activity.onContextItemSelected(item(R.id.share, row(activity, 1)));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.kindeedJpmrc), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Psalms 2:2"));
    }

    @Test
    public void highlightsListAMarkedVerseUntilItsMarkIsCleared() throws Exception {
        HighlightsActivity empty = open(HighlightsActivity.class);
        assertTrue(shows(empty.getWindow().getDecorView(), app.getString(R.string.zcarvingNahshon)));

        // Mark value 4 colours the entry's row with R.color.qdisguiDigget.
        database.setVerseMark(PSALM_2_2, 4);
        HighlightsActivity activity = open(HighlightsActivity.class);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(app.getColor(R.color.qdisguiDigget),
                ((android.graphics.drawable.ColorDrawable) row(activity, 1).getBackground()).getColor());
        assertOpensReaderAt(activity, 2, 2, "Mark");

        // Share-as-image opens VerseShareActivity and carries the book's chapter count, 3.
        activity.onContextItemSelected(item(R.id.share_as_img, row(activity, 1)));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(3, image.getIntExtra("ChapQuant", 0));

        // Choosing Mark on an already marked entry clears the mark, leaving only the header, so
        // the count is 1.
        activity.onContextItemSelected(item(R.id.mark, row(activity, 1)));
        TestData.settle();
        assertEquals(1, list(activity).getAdapter().getCount());

        // Both rows are marked again so the reuse check has two entries.
        database.setVerseMark(PSALM_2_2, 4);
        database.setVerseMark("41", 4);
        assertAReusedRowDropsTheNote(HighlightsActivity.class);
    }

    @Test
    public void notesListANoteAndReportTheEditorsResult() throws Exception {
        NotesActivity empty = open(NotesActivity.class);
        assertTrue(shows(empty.getWindow().getDecorView(), app.getString(R.string.cblastinXnvj)));

        // The note list shows the note text wrapped in double quotes, with the chapter again
        // written as "2:".
        database.saveNote(190, 2, 2, "Rulers take counsel");
        NotesActivity activity = open(NotesActivity.class);
        assertEquals(2, list(activity).getAdapter().getCount());
        View row = row(activity, 1);
        assertEquals("\"Rulers take counsel\"", text(row, R.id.commentText));
        assertEquals("2:", text(row, R.id.ofeareVision));
        assertNotNull(text(row, R.id.rsackcloAhnp));
        assertOpensReaderAt(activity, 2, 2, "Note");
        assertSharesWithSubject(activity);

        // The value 2 in rwqsvDown is what the chapter screen sends after deleting a note (see
        // VerseActionsTest). Delivered here through onNewIntent, it makes the
        // R.string.cunjustTingle message appear.
        activity.onNewIntent(new Intent(app, NotesActivity.class).putExtra("rwqsvDown", 2));
        TestData.settle();
        // The main looper is advanced 400 ms past settle so that a message posted with a delay is
        // shown before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.cunjustTingle)));
    }

    @Test
    public void theColourSheetWorksFromTheFavourites() throws Exception {
        database.toggleVerseFlag(PSALM_2_2);
        FavoritesActivity activity = open(FavoritesActivity.class);
        // Mark on an unmarked favourite opens the colour sheet, and choosing violet stores mark 8
        // for that verse.
        activity.onContextItemSelected(item(R.id.mark, row(activity, 1)));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.violet).performClick();
        TestData.settle();
        try (android.database.Cursor marked = database.getMarkedVerses()) {
            assertEquals(1, marked.getCount());
            assertEquals(8, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        }
    }

    /** A context menu item chosen on the first listed verse, Psalm 2:2. */
    private static MenuItem item(int id, View row) {
        // Position 1 with id 40 matches the first entry, the Psalm 2:2 row, and the screen reads
        // its target from this menu info.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 1, 40);
        // RoboMenuItem returns no menu info of its own, so the override supplies the row details
        // the screen's onContextItemSelected needs.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
