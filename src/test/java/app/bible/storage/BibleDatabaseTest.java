package app.bible.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /**
     * Queries the provider at the given path with no projection and returns the row count. The
     * selection and sort strings are passed through unchanged, so what "1" picks is up to the
     * provider. If the provider returns a null cursor, getCount throws a NullPointerException
     * instead of giving a count of zero. try-with-resources closes the cursor before the count is
     * compared.
     */
    private int count(String path, String selection, String sortOrder) {
        Uri uri = Uri.parse("content://jewish.bible.in.english.offline/" + path);
        try (Cursor cursor = resolver.query(uri, null, selection, null, sortOrder)) {
            return cursor.getCount();
        }
    }

    @Test
    public void loadDataCopiesTheDatabaseAndTheProviderAnswersEveryUri() throws Exception {
        BibleDatabase db = TestData.load(app);
        // Loading sets the ready flag and the book total in the same BiblePreferences file the app
        // reads, so both are checked there.
        assertTrue(app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("uvhoqpCkpuz", false));
        assertEquals(66, app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("bookTotal", 0));

        // The old/new split is read from a string resource rather than fixed here, so the two tab
        // counts must always add up to 66 whatever the resource holds.
        int split = Integer.parseInt(app.getString(R.string.ssczinOqbid));
        assertEquals(66, count("books", null, null));
        assertEquals(split, count("books_old", null, null));
        assertEquals(66 - split, count("books_new", null, null));
        assertEquals(3, count("chaps", null, "1"));
        assertEquals(8, count("vers", "1", "1"));
        assertEquals(0, count("favs", null, null));
        assertEquals(0, count("high", null, null));
        assertEquals(0, count("nots", null, null));

        // A flag, a mark and a note are written through BibleDatabase, and then the provider must
        // report them. This shows that both paths use the same database.
        db.toggleVerseFlag("1");
        db.setVerseMark("2", 1);
        db.saveNote(10, 1, 3, "Light");
        assertEquals(1, count("favs", null, null));
        assertEquals(1, count("high", null, null));
        // The note saved for verse 3 comes back with its text in the notas column and its number
        // in numero.
        try (Cursor notes = resolver.query(Uri.parse("content://jewish.bible.in.english.offline/nots"), null, null, null, null)) {
            assertTrue(notes.moveToFirst());
            assertEquals("Light", notes.getString(notes.getColumnIndexOrThrow("notas")));
            assertEquals(3, notes.getInt(notes.getColumnIndexOrThrow("numero")));
        }
    }

    @Test
    public void flagMarkAndNoteRulesToggle() throws Exception {
        BibleDatabase db = TestData.load(app);
        db.openDatabase();
        // toggleVerseFlag returns the new state: true on the first call, false on the second, and
        // isVerseFlagged agrees each time.
        assertTrue(db.toggleVerseFlag("5"));
        assertTrue(db.isVerseFlagged("5"));
        assertFalse(db.toggleVerseFlag("5"));
        assertFalse(db.isVerseFlagged("5"));

        // Setting the same mark again returns false. As the empty marked list below shows, that
        // second call also takes the mark off again, for mark 1 as well as mark 4.
        assertTrue(db.setVerseMark("6", 1));
        assertFalse(db.setVerseMark("6", 1));
        assertTrue(db.setVerseMark("7", 4));
        assertFalse(db.setVerseMark("7", 4));
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(0, marked.getCount());
        }

        // Saving twice for the same book, chapter and verse keeps the note id and replaces the
        // text. getNote returns the text followed by "|" and more. Once the note is deleted,
        // findNoteId reports 0.
        db.saveNote(10, 1, 2, "first");
        int id = db.findNoteId(10, 1, 2);
        db.saveNote(10, 1, 2, "second");
        assertEquals(id, db.findNoteId(10, 1, 2));
        assertTrue(db.getNote(10, 1, 2).startsWith("second|"));
        db.deleteNote(id);
        assertEquals(0, db.findNoteId(10, 1, 2));
    }

    @Test
    public void chapterListAndBookLookups() throws Exception {
        BibleDatabase db = TestData.load(app);
        db.openDatabase();
        // Psalms has id 19 and three chapters here. The cursor is read without moveToFirst, so
        // getChapterList must return it already on its first row, chapter 1.
        try (Cursor chapters = db.getChapterList(19)) {
            assertEquals(3, chapters.getCount());
            assertEquals(1, chapters.getInt(chapters.getColumnIndexOrThrow("capitulo")));
        }
        assertEquals(3, db.getChapterCount(19));
        assertEquals("Psalms", db.getBookNameById(19));
        // Book ids and book numbers differ: id 19 maps to number 190 and back, and number 430
        // names John.
        assertEquals(19, db.getBookId(190));
        assertEquals(190, db.getBookNumber(19));
        assertEquals("John", db.getBookNameByNumber(430));
        assertEquals("The Creation", db.getSubheading(10, 1, 1));
        // A plain word finds three verses in book 1, chapter 1. Adding an unbalanced parenthesis
        // must give an empty cursor rather than throw.
        try (Cursor found = db.searchChapter(1, 1, "light")) {
            assertEquals(3, found.getCount());
        }
        try (Cursor found = db.searchChapter(1, 1, "light (")) {
            assertEquals(0, found.getCount());
        }
    }

    @Test
    public void dailyVerseIsDrawnFromBlessLeastSentFirst() throws Exception {
        BibleDatabase db = TestData.load(app);
        db.openDatabase();
        // Nine draws in a row must all differ. The key joins fields 1, 2 and 0 of each five-field
        // result, and field 3 must be the name of the book whose id is field 1.
        ArrayList<String> seen = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ArrayList<String> verse = db.getDailyVerse();
            assertEquals(5, verse.size());
            String key = verse.get(1) + ":" + verse.get(2) + ":" + verse.get(0);
            assertFalse("repeated before all were sent: " + key, seen.contains(key));
            seen.add(key);
            assertEquals(db.getBookNameById(Integer.parseInt(verse.get(1))), verse.get(3));
        }
    }

    @Test
    public void anOlderDatabaseIsUpgradedFromBlessSql() throws Exception {
        TestData.load(app);
        // The copied file is opened directly and its bless table is dropped, then the file is
        // closed before the app touches it again.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(TestData.DATABASE_FILE.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("DROP TABLE bless");
        file.close();
        // The singleton is forgotten and both isUpgraded and the ready flag are cleared, so the
        // next load goes through the upgrade path. That path must bring bless back for
        // getDailyVerse to return five fields.
        TestData.forget();
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isUpgraded", false).putBoolean("uvhoqpCkpuz", false).commit();

        BibleDatabase db = TestData.load(app);
        db.openDatabase();
        assertEquals(5, db.getDailyVerse().size());
    }
}
