/*
 * Binds a cursor of books to grid cells through SimpleCursorAdapter. Every mapped text value goes
 * through AppSettings.decodeText, together with the label held in BreadOxp.currentLabel, before it
 * reaches its TextView.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.bible.storage.AppSettings;
import jewish.bible.in.english.offline.BreadOxp;

/**
 * Book grid adapter: binds the book name ("nombre"), which the book list returns stored as is,
 * through the text decoder.
 */
public class BookAdapter extends SimpleCursorAdapter {

    /** Receiver of the grid's book events. */
    public interface Callback {
    }

    public BookAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void setViewText(TextView view, String text) {
        // The base binding calls this for each mapped column that lands on a TextView. The label
        // is read again on every call, not kept by the adapter.
        super.setViewText(view, AppSettings.INSTANCE.decodeText(text, BreadOxp.currentLabel));
    }
}
