/*
 * Manages the app's SQLite Bible database. On first run a background task either copies a prebuilt
 * database file from assets or, when the file already exists, adds the daily-verse table from an
 * SQL asset. After that, the class reads books, chapters, verses, subheadings, comments and notes,
 * and writes verse flags, marks and notes. One shared SQLiteDatabase handle is opened and closed
 * with a reference count through openDatabase and releaseDatabase. Many query methods use that
 * handle directly, so a caller must open it first; the book lookups open it themselves when it is
 * closed. Stored text is passed through AppSettings.decodeText with the label set in the
 * constructor, and several lookups cache their results in SharedPreferences.
 */
package app.bible.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;

/**
 * The schema comes from the bible.db asset and the bless.sql script, and the file is opened by
 * path, so the helper's own create/upgrade callbacks do nothing.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static BibleDatabase instance;
    private final Analytics logger = Analytics.INSTANCE;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Reassigned at the start of getVersesInChapter, so later cache reads use the preferences
     * object fetched there.
     */
    private SharedPreferences preferences;
    private final AppSettings prefsHelper = AppSettings.INSTANCE;
    /**
     * Number of openDatabase calls not yet matched by releaseDatabase; the handle is opened when
     * this goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Mirrors the "isUpgraded" preference; upgradeDatabase and getDailyVerse re-read it before
     * use, while loadData uses the value read in the constructor.
     */
    private boolean upgraded;

    /**
     * Uses version 1 under the name "bible.db" and reads the upgrade flag and decode label; it
     * does not open the database.
     */
    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        preferences = prefsHelper.getPreferences(context);
        upgraded = preferences.getBoolean("isUpgraded", false);

        // BreadOxp.currentLabel is the key every decodeText call in this class uses, so it must be
        // set before any text is read.
        BreadOxp.currentLabel = preferences.getString("zfatnessKenizzi", "DEFAULT");

        File path = context.getDatabasePath("bible.db");
        if (path != null) {
            String.valueOf(path);
        }
    }

    /**
     * Runs only while "isUpgraded" is false. It takes a counted reference, creates the bless table
     * if needed and runs the asset script inside one transaction. It then releases the reference
     * and sets the flag. Because the flag is written in the finally block, the upgrade is not
     * attempted again after any run, including one that logged an IOException.
     */
    private void upgradeDatabase() {
        upgraded = preferences.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {

                openDatabase();
                // Uses a non-exclusive transaction, so under the WAL journal set in openDatabase
                // other connections can still read while the script runs.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");

                // readStream returns the whole asset as one UTF-8 string, which is then split by
                // lines below.
                String myQuery = readStream(context.getResources().getAssets().open("bless.sql"));

                // Each line of the asset is one SQL statement
                Scanner sc = new Scanner(myQuery);
                while (sc.hasNextLine()) {

                    String s = sc.nextLine();
                    database.execSQL(s);
                }
                sc.close();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // Committing and releasing in the finally block brings openCount back to its value
                // before this method, whether or not the asset read succeeded.
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                preferences.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Synchronized lazy singleton; the context passed on the first call is kept for the lifetime
     * of the instance.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Returns false when the file is missing, is a directory, or openDatabase throws, because
     * checkDB then stays null. Otherwise it opens the file read-write, sets the locale, locking
     * and version 1, closes it again and returns true.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            // This hard-coded path is also used in copyDatabaseFromAssets and openDatabase, so all
            // three must stay identical.
            File dbFile = new File("data/data/jewish.bible.in.english.offline/databases/bible.db");
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase("data/data/jewish.bible.in.english.offline/databases/bible.db",
                        null, SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(1);
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Reads the whole stream as UTF-8 text in chunks of 2048 chars. The input stream is closed
     * even if reading throws.
     */
    private static String readStream(InputStream is) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return sw.toString();
    }

    /**
     * Streams the bible.db asset byte for byte to the databases path, creating the parent
     * directory first. FileOutputStream truncates any existing file there. An IOException is
     * logged and rethrown as an Error, which ends the background task that calls this.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream myInput = context.getAssets().open("bible.db");
            String outputFileName = "data/data/jewish.bible.in.english.offline/databases/bible.db";
            new File(outputFileName).getParentFile().mkdirs();

            OutputStream myOutput = new FileOutputStream(outputFileName);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Needs an open handle. Creating cabezales if it is absent makes the query return no rows
     * instead of failing on a database without that table. The result is the decoded subheading of
     * the first matching row, or null.
     */
    public String getSubheading(int book, int chapter, int verse) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        String query = "SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        String subheading = null;
        if (cursor != null && cursor.moveToFirst()) {
            subheading = prefsHelper.decodeText(cursor.getString(0), BreadOxp.currentLabel);
        }
        if (cursor != null) {
            cursor.close();
        }

        return subheading;
    }

    /**
     * Only the call that raises the count to 1 opens the file and switches to WAL journaling;
     * nested calls only increment the count. If opening throws, the error is logged and the count
     * stays incremented.
     */
    public void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase("data/data/jewish.bible.in.english.offline/databases/bible.db",
                        null, SQLiteDatabase.OPEN_READWRITE);
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Reads the current flag through isVerseFlagged and writes the opposite, returning the new
     * state. For example, bis "1" makes it write "0" and return false. For an id with no row,
     * isVerseFlagged gives false, so the update touches no rows yet true is returned.
     */
    public boolean toggleVerseFlag(String verseId) {
        boolean flagged;
        ContentValues values = new ContentValues();

        if (!isVerseFlagged(verseId)) {
            flagged = true;
            values.put("bis", "1");
        } else {
            flagged = false;
            values.put("bis", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{verseId});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return flagged;
    }

    /**
     * Takes the decoded verses from getVersesInChapter (book is a libros _id here) and returns
     * only the verses whose text contains the query, with each match wrapped in coloured HTML.
     */
    public Cursor searchChapter(int book, int chapter, String query) {
        // Masking with 0x00FFFFFF drops the alpha byte so only RGB goes into the CSS colour. For
        // example, 0xFFFFEB3B becomes 0xFFEB3B, which gives "ffeb3b".
        int color = ContextCompat.getColor(context, R.color.searchHighlightText) & 0x00FFFFFF;
        String hex = Integer.toHexString(color);

        int color1 = ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0x00FFFFFF;
        String hex1 = Integer.toHexString(color1);

        MatrixCursor newMatrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        Cursor verses = getVersesInChapter(book, chapter);

        // Wraps every case-insensitive match of the literal query text in a highlighting span
        String regex = "(?i)" + Pattern.quote(query);
        String replacement = "<span style='background-color: #" + hex1 + "'><font color='#" + hex + "'>$0</font></span>";
        String oldValue;
        String newValue;
        int cont = 0;

        if (verses != null) {
            verses.moveToFirst();
            while (!verses.isAfterLast()) {
                oldValue = verses.getString(verses.getColumnIndexOrThrow("texto"));
                newValue = oldValue.replaceAll(regex, replacement);
                int _id = verses.getInt(verses.getColumnIndexOrThrow("_id"));
                int numero = verses.getInt(verses.getColumnIndexOrThrow("numero"));
                int capitulo = verses.getInt(verses.getColumnIndexOrThrow("capitulo"));
                int idLibro = verses.getInt(verses.getColumnIndexOrThrow("libro"));
                int isBis = verses.getInt(verses.getColumnIndexOrThrow("bis"));
                int isMark = verses.getInt(verses.getColumnIndexOrThrow("mark"));

                // The text changes only when at least one match was found, so only matching verses
                // are added.
                if(!newValue.equals(oldValue)) {
                    newMatrixCursor.addRow(new Object[]{_id, numero, capitulo, idLibro, newValue, isBis, isMark});
                    cont++;
                }
                verses.moveToNext();
            }
            // With no matching verse the returned cursor is already closed, so callers must not
            // read rows from it.
            if(cont == 0) {
                newMatrixCursor.close();
            }
        }
        return newMatrixCursor;
    }

    /**
     * Returns books whose _id lies in the inclusive range given by the two arguments; for example
     * (1, 39) yields ids 1 through 39. Names are returned as stored, not decoded. Returns null if
     * no open handle can be obtained.
     */
    public Cursor getBookNames(int testament, int book_number) {
        String[] projection = new String[]{"_id", "nombre"};

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database != null && database.isOpen()) {
            String where = "_id BETWEEN " + testament + " AND " + book_number;
            Cursor cursor = database.query("libros", projection, where, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Returns the number of distinct book ids, or 0 when there is no handle or no result row.
     */
    public int countBooks() {
        int count = 0;

        if (database != null) {
            Cursor countQuery = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (countQuery != null && countQuery.moveToFirst()) {
                count = countQuery.getInt(0);
            }
            if (countQuery != null) {
                countQuery.close();
            }
        }
        return count;
    }

    /**
     * Deletes the note with this row id; an unknown id deletes nothing.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Cached under "ggodlyFlower_" plus the book. Because 0 means "not cached", a book with no
     * chapters is queried on every call. For example, book 1 with 50 chapters is queried once,
     * stores 50, and later calls return 50 from preferences.
     */
    public int getChapterCount(int book) {
        int count = preferences.getInt("ggodlyFlower_" + book, 0);
        if (count == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String sql = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    preferences.edit().putInt("ggodlyFlower_" + book, count).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Looks up a name by libros _id, decodes it and caches it under "gpekahGuardet_" plus the id.
     * Returns null when there is no row or no open handle.
     */
    public String getBookNameById(int id) {
        String bookName = preferences.getString("gpekahGuardet_" + id, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String sql = "SELECT nombre FROM libros WHERE _id = " + id;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = cursor.getString(0);
                    bookName = prefsHelper.decodeText(bookName, BreadOxp.currentLabel);
                    preferences.edit().putString("gpekahGuardet_" + id, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Grouping by capitulo gives one row per chapter of the book (a libros _id). The _id column
     * comes from one of that chapter's verses, as SQLite allows bare columns in grouped queries.
     */
    public Cursor getChapterList(int book) {
        String[] columns = {"_id", "capitulo"};
        String where = "libro = " + book;

        Cursor cursor = database.query("versiculos", columns, where, null, "capitulo", null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns verses with any non-zero mark, positioned on the first row; texto is returned as
     * stored, not decoded.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String where = "mark != " + 0;
        Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * book is a book_number; getBookId turns it into the libros _id used in versiculos. The cursor
     * is moved to its first row and is empty when no verse matches.
     */
    public Cursor getVerse(int book, int chapter, int verse) {
        int libro = getBookId(book);
        String where = "libro = " + libro + " AND capitulo = " + chapter + " AND numero = " + verse;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Closes the shared handle and the helper regardless of openCount.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Returns the first matching note as "text|date|_id", for example "Pray|<date>|7", or null
     * when there is none.
     */
    public String getNote(int book, int chapter, int verse) {
        String note = null;
        String query = "SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return note;
    }

    /**
     * For each note in _id order, loads its verse through getVerse and emits the verse columns
     * plus the note text and a parenthesized formatted date. If a note's verse has no row, reading
     * from the empty verse cursor throws.
     */
    public Cursor getAllNotes() {
        MatrixCursor newMatrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});

        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        Cursor notesCursor = database.query("notas", columns, null, null, null, null, "_id");
        if (notesCursor != null) {
            notesCursor.moveToFirst();
            while (!notesCursor.isAfterLast()) {
                int book_number = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("book_number"));
                int chapter = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("chapter"));
                int verse = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("verse"));
                Cursor verseCursor = getVerse(book_number, chapter, verse);
                int _id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                int numero = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                int capitulo = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                int idLibro = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                String texto = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                int isBis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                int isMark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                String date = "(" + prefsHelper.formatDate(notesCursor.getString(notesCursor.getColumnIndexOrThrow("date"))) + ")";
                newMatrixCursor.addRow(new Object[]{_id, numero, capitulo, idLibro, texto, isBis, isMark, notesCursor.getString(notesCursor.getColumnIndexOrThrow("text")), date});
                verseCursor.close();
                notesCursor.moveToNext();
            }
            notesCursor.close();
        }

        return newMatrixCursor;
    }

    /**
     * Like getVerse but by versiculos _id, and without the mark column.
     */
    public Cursor getVerseById(int id) {
        String where = "_id = " + id;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Maps a libros _id to its book_number, cached under "mprxihShunite_" plus the id; 0 means not
     * cached and is also returned when nothing is found.
     */
    public int getBookNumber(int id) {
        int book_number = preferences.getInt("mprxihShunite_" + id, 0);
        if (book_number == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String sql = "SELECT book_number FROM libros WHERE _id = " + id;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    book_number = cursor.getInt(0);
                    preferences.edit().putInt("mprxihShunite_" + id, book_number).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return book_number;
    }

    /**
     * Closes the handle only when this call drops the count to 0, so every openDatabase needs
     * exactly one matching release.
     */
    public void releaseDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * True only when the bis text is exactly "1"; a missing row gives false.
     */
    public boolean isVerseFlagged(String verseId) {
        boolean isFlagged = false;
        String[] columns = {"bis"};
        String where = "_id = ?";
        String[] whereArgs = {verseId};

        Cursor cursor = database.query("versiculos", columns, where, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String isBis = cursor.getString(0);
            if (isBis.equals("1")) {
                isFlagged = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return isFlagged;
    }

    /**
     * Returns [verse number, libros _id, chapter, book name, decoded text], or an empty list. Each
     * success raises the chosen bless row's sent count. When the bless table is missing, this runs
     * upgradeDatabase and returns empty. When the table exists but the flag is false, nothing is
     * done.
     */
    public ArrayList<String> getDailyVerse() {
        ArrayList<String> verses = new ArrayList<>();
        upgraded = preferences.getBoolean("isUpgraded", false);

        if (database != null) {

            if (upgraded && tableExists(database, "bless")) {

                try {
                    // Least often sent verse first, random among equals
                    String query = "SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1";
                    Cursor cursor = database.rawQuery(query, null);

                    Cursor tCursor = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column positions follow the bless CREATE TABLE order: id, book, chapter,
                        // verse, sent. book is passed to getVerse as a book_number.
                        int book = cursor.getInt(1);
                        int chapter = cursor.getInt(2);
                        int verse = cursor.getInt(3);
                        tCursor = getVerse(book, chapter, verse);
                        if (tCursor != null && tCursor.moveToFirst()) {
                            verses.add(tCursor.getString(tCursor.getColumnIndexOrThrow("numero")));
                            verses.add(tCursor.getString(tCursor.getColumnIndexOrThrow("libro")));
                            verses.add(tCursor.getString(tCursor.getColumnIndexOrThrow("capitulo")));
                            // libro holds the libros _id, which is the key getBookNameById
                            // expects.
                            verses.add(getBookNameById(Integer.parseInt(tCursor.getString(tCursor.getColumnIndexOrThrow("libro")))));
                            String cverse = tCursor.getString(tCursor.getColumnIndexOrThrow("texto"));

                            verses.add(prefsHelper.decodeText(cverse, BreadOxp.currentLabel));

                            ContentValues values = new ContentValues();
                            // Raising sent moves this verse behind the unsent ones. For example,
                            // if all rows are at 0, the pick goes to 1 and the next call chooses
                            // randomly among the remaining 0s.
                            values.put("sent", cursor.getInt(4) + 1);

                            String whereClause = "id=?";
                            String[] whereArgs = {String.valueOf(cursor.getInt(0))};

                            try {
                                database.beginTransaction();
                                database.update("bless", values, whereClause, whereArgs);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (tCursor != null) {
                        tCursor.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Retry with another verse, up to 10 attempts in total
                if (verses.isEmpty() && ++BreadOxp.dailyVerseAttempts < 10) {
                    verses = getDailyVerse();
                }
            } else {
                boolean bible = tableExists(database, "bless");
                if (!bible) {
                    upgradeDatabase();
                }
            }
        }

        return verses;
    }

    /**
     * Queries sqlite_master for the name and returns true when at least one row matches.
     */
    public boolean tableExists(SQLiteDatabase db, String table) {
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table + "'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when no row has this id.
     */
    public boolean isVerseMarked(String verseId) {
        boolean isMarked = false;
        String[] columns = {"mark"};
        String where = "_id = ?";
        String[] whereArgs = {verseId};

        Cursor cursor = database.query("versiculos", columns, where, whereArgs, null, null, null);
        // Any mark other than "0" counts as marked, as getMarkedVerses lists any non-zero mark.
        if (cursor != null && cursor.moveToFirst()) {
            String isMark = cursor.getString(0);
            if (!isMark.equals("0")) {
                isMarked = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return isMarked;
    }

    /**
     * If the file exists and was already upgraded, marks the app ready at once; otherwise the copy
     * or upgrade runs in DatabaseInitTask first.
     */
    public void loadData() {
        if (databaseExists() && upgraded) {
            preferences.edit().putBoolean("uvhoqpCkpuz", true).apply();
            BreadOxp.settingEnabled = true;
        } else {
            DatabaseInitTask task = new DatabaseInitTask(this);
            task.execute();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    public boolean isOpen() {
        boolean isOpen = false;
        if (database != null) {
            isOpen = database.isOpen();
        }
        return isOpen;
    }

    /**
     * Does the copy or upgrade off the main thread, then on the main thread sets the ready
     * preference and flag and caches the book total.
     */
    private class DatabaseInitTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<BibleDatabase> databaseRef;

        DatabaseInitTask(BibleDatabase db) {
            databaseRef = new WeakReference<>(db);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A freshly copied file is marked upgraded so upgradeDatabase will not run on it
            // later.
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                preferences.edit().putBoolean("isUpgraded", true).apply();
            } else {
                upgradeDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            preferences.edit().putBoolean("uvhoqpCkpuz", true).apply();
            BreadOxp.settingEnabled = true;
            // The book total is computed once, while the stored value is 0. countBooks needs an
            // open handle, so a counted reference is taken and released around it.
            if (preferences.getInt("bookTotal", 0) == 0) {
                openDatabase();
                preferences.edit().putInt("bookTotal", countBooks()).apply();
                releaseDatabase();
            }
        }
    }

    /**
     * Saves one note per verse. findNoteId returns 0 when none exists, which selects an insert;
     * otherwise the existing row is overwritten. The date is local time in yyyy-MM-dd HH:mm:ss
     * format.
     */
    public void saveNote(int book, int chapter, int verse, String note) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        int _id = findNoteId(book, chapter, verse);

        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", note);
        values.put("date", df.format(date));

        if (_id == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", values, "_id = " + _id, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * The comentarios table is optional. Returns null when the table or a matching row is absent,
     * and the decoded text otherwise.
     */
    public String getComment(int book_number_from, int chapter_number_from, int verse_number_from) {
        String commentText = null;
        if (tableExists(database, "comentarios")) {
            String query = "SELECT text FROM comentarios WHERE book_number = " + book_number_from +
                    " AND chapter_number_from = " + chapter_number_from + " AND verse_number_from = " + verse_number_from;
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                commentText = cursor.getString(0);
                commentText = prefsHelper.decodeText(commentText, BreadOxp.currentLabel);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return commentText;
    }

    /**
     * Returns the _id of the first note for this verse, or 0 when there is none.
     */
    public int findNoteId(int book_number, int chapter, int verse) {
        String query = "SELECT _id FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor cursor = database.rawQuery(query, null);
        int _id = 0;
        if (cursor != null && cursor.moveToFirst()) {
            _id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return _id;
    }

    /**
     * Maps a book_number to its libros _id, cached under "vjykRecomp_" plus the number; 0 is
     * treated as not cached.
     */
    public int getBookId(int booknr) {
        int id = preferences.getInt("vjykRecomp_" + booknr, 0);
        if (id == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String sql = "SELECT _id FROM libros WHERE book_number = " + booknr;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    preferences.edit().putInt("vjykRecomp_" + booknr, id).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Same lookup as getBookNameById but keyed by book_number, with its own cache prefix
     * "vsprXjsdw_".
     */
    public String getBookNameByNumber(int booknr) {
        String name = preferences.getString("vsprXjsdw_" + booknr, null);
        if (name == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String sql = "SELECT nombre FROM libros WHERE book_number = " + booknr;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    name = prefsHelper.decodeText(name, BreadOxp.currentLabel);
                    preferences.edit().putString("vsprXjsdw_" + booknr, name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * book here is the libros _id stored in versiculos.libro, not a book_number. Each verse's text
     * is decoded and copied into a MatrixCursor in query order, and the source cursor is closed.
     */
    public Cursor getVersesInChapter(int book, int chapter) {
        preferences = prefsHelper.getPreferences(context);

        MatrixCursor newMatrixCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String selection = "libro = " + book + " AND capitulo = " + chapter;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String oldValue = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                String newValue = prefsHelper.decodeText(oldValue, BreadOxp.currentLabel);
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int idLibro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int isBis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int isMark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                newMatrixCursor.addRow(new Object[]{_id, numero, capitulo, idLibro, newValue, isBis, isMark});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return newMatrixCursor;
    }

    /**
     * Toggles the mark. An unmarked verse gets the given mark and true is returned. A marked verse
     * is reset to "0" whatever mark is passed, and false is returned. For example, mark 3 on an
     * unmarked verse stores 3; calling again with 2 stores 0.
     */
    public boolean setVerseMark(String id, int mark) {
        boolean isMarked;
        ContentValues values = new ContentValues();

        if (!isVerseMarked(id)) {
            isMarked = true;
            values.put("mark", mark);
        } else {
            isMarked = false;
            values.put("mark", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos", values, "_id = ?", new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return isMarked;
    }

    /**
     * Returns verses with bis equal to 1, positioned on the first row; texto is returned as
     * stored, not decoded.
     */
    public Cursor getFlaggedVerses() {
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        String where = "bis = " + 1;

        Cursor cursor = database.query("versiculos", columns, where, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
