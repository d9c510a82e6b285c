/*
 * Serves read-only cursors over the Bible database to content resolvers. The constructor registers
 * eight path codes under one authority, onCreate fetches the shared BibleDatabase, and query maps
 * the matched code to one repository read. Query opens the database first if it is closed. Writes
 * are not supported: insert and getType return null, and delete and update report zero rows.
 */
package jewish.bible.in.english.offline.ohkfcjpbw;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.storage.BibleDatabase;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;

public class VerilBecause extends ContentProvider {
    /**
     * An object built by getInstance gets its repository only if onCreate is called on it, and
     * until then its query returns null.
     */
    private static VerilBecause instance = null;
    public final String authority = "jewish.bible.in.english.offline";
    public final String baseUri = "content://" + this.authority;
    public final Uri booksUri = Uri.parse(this.baseUri + "/books");
    public final Uri chapsUri = Uri.parse(this.baseUri + "/chaps");
    public final Uri versUri = Uri.parse(this.baseUri + "/vers");
    public final Uri favsUri = Uri.parse(this.baseUri + "/favs");
    public final Uri notsUri = Uri.parse(this.baseUri + "/nots");
    public final Uri highUri = Uri.parse(this.baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(this.baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(this.baseUri + "/books_new");
    /**
     * match returns -1 for a path that was never registered, and query's default branch answers
     * that with null.
     */
    private final UriMatcher uriMatcher = new UriMatcher(-1);
    // Index of the last book of the old testament, read from resources on each query
    public static int splitIndex;
    /**
     * Database Manager
     */
    BibleDatabase repository;

    public static synchronized VerilBecause getInstance() {
        if (instance == null) {
            instance = new VerilBecause();
        }
        return instance;
    }

    /**
     * These codes must stay in step with the switch in query. They need not follow the path order:
     * high uses 8 while books_old and books_new use 6 and 7.
     */
    public VerilBecause() {
        this.uriMatcher.addURI(this.authority, "books", 1);
        this.uriMatcher.addURI(this.authority, "chaps", 2);
        this.uriMatcher.addURI(this.authority, "vers", 3);
        this.uriMatcher.addURI(this.authority, "favs", 4);
        this.uriMatcher.addURI(this.authority, "nots", 5);
        this.uriMatcher.addURI(this.authority, "high", 8);
        this.uriMatcher.addURI(this.authority, "books_old", 6);
        this.uriMatcher.addURI(this.authority, "books_new", 7);
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        // The provider takes the process-wide database manager, and returning true reports the
        // provider as ready.
        this.repository = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = this.uriMatcher.match(uri);
        // The split is parsed from a string resource on every call, so the resource must hold a
        // plain integer or the query throws NumberFormatException before any lookup.
        splitIndex = Integer.parseInt(BreadOxp.getAppContext().getString(R.string.ssczinOqbid));
        // The null check is needed because repository is set only in onCreate. A closed database
        // is reopened here so that the read below can run.
        if (this.repository != null && !this.repository.isOpen()) {
            this.repository.openDatabase();
        }
        if (this.repository != null) {
            switch (match) {
                case 1:
                    // All books are requested as the range 0 to 100.
                    return this.repository.getBookNames(0, 100);
                case 2:
                    // The chapter list takes its number from sortOrder rather than selection, so a
                    // missing or non-numeric value throws NumberFormatException.
                    return this.repository.getChapterList(Integer.parseInt(sortOrder));
                case 3:
                    // Verses need two numbers: the first comes from sortOrder and the second from
                    // selection, and both are parsed as integers.
                    return this.repository.getVersesInChapter(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4:
                    return this.repository.getFlaggedVerses();
                case 5:
                    return this.repository.getAllNotes();
                case 6:
                    // With a split of 38, this asks for (0, 38) and the new-books case asks for
                    // (39, 100), so the second range begins one past the first one's upper bound.
                    return this.repository.getBookNames(0, splitIndex);
                case 7:
                    return this.repository.getBookNames(splitIndex + 1, 100);
                case 8:
                    return this.repository.getMarkedVerses();
                default:
                    return null;
            }
        }
        return null;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored, and null is returned in place of a new row URI.
        return null;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        return null;
    }
}
