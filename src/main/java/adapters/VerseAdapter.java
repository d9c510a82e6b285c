/*
 * Binds note rows from a cursor. For every new row view it gathers the text and icon views into a
 * RowHolder kept as the view's tag, so list code can fill them or wire the icons without calling
 * findViewById again. Mapping columns to views is left to SimpleCursorAdapter, using the from and
 * to arrays.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import jewish.bible.in.english.offline.R;

/**
 * Notes list adapter; each row's holder is set as its tag. The notes screen shows the number it
 * calls verseNumberText first, with a colon, and reads it as the chapter; chapterText holds the
 * verse number.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    /** The views of a note row. */
    public static class RowHolder {
        public TextView verseText;
        public TextView chapterText;
        public TextView verseNumberText;
        public TextView bookNameText;
        public TextView noteText;
        public TextView commentText;
        public ImageView noteIcon;
        public ImageView shareIcon;
    }

    /** The list kind is given by the caller and changes nothing in the binding. */
    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int listKind) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A view the layout lacks comes back null from findViewById and stays null in the holder.
        View view = super.newView(context, cursor, parent);
        RowHolder holder = new RowHolder();
        holder.verseText = view.findViewById(R.id.icongregLamenta);
        // chapterText and verseNumberText use the same ids that VerseCursorAdapter uses for its
        // verse number fallback and its chapter number, vterebinAgains and ofeareVision.
        holder.chapterText = view.findViewById(R.id.vterebinAgains);
        holder.verseNumberText = view.findViewById(R.id.ofeareVision);
        holder.bookNameText = view.findViewById(R.id.bookTitle);
        // Note text here comes from othirtyKnowet, whereas VerseCursorAdapter reads R.id.noteText.
        holder.noteText = view.findViewById(R.id.othirtyKnowet);
        holder.commentText = view.findViewById(R.id.commentText);
        holder.noteIcon = view.findViewById(R.id.menuIcon);
        holder.shareIcon = view.findViewById(R.id.shareIcon);
        view.setTag(holder);
        return view;
    }
}
