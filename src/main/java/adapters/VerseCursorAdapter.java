/*
 * Binds verse rows from a cursor. Once per inflated row, it collects the row's views into a
 * VerseViewHolder set as the view's tag, so one adapter serves several row layouts. The base class
 * still maps the from columns onto the to views, and list code reads the holder to fill the extra
 * views and icons.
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
 * Verse list adapter of the reader, the favourites and the highlights; each row's holder is set as
 * its tag. A view a row layout lacks stays null in the holder.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /** The views of a verse row. */
    public static class VerseViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView commentText;
        public TextView noteText;
        public TextView subheading;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /** The list kind is given by the lists' callers and changes nothing in the binding. */
    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int listKind) {
        // Delegates to the six-argument constructor, so both forms build the same adapter.
        this(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.icongregLamenta);
        // The verse number is looked up under sqtkunFifties first and under vterebinAgains only if
        // that is absent. A layout that holds both uses sqtkunFifties.
        holder.verseNumber = view.findViewById(R.id.sqtkunFifties);
        if (holder.verseNumber == null) {
            holder.verseNumber = view.findViewById(R.id.vterebinAgains);
        }
        // The chapter number reads ofeareVision, the same id that VerseAdapter keeps as
        // verseNumberText.
        holder.chapterNumber = view.findViewById(R.id.ofeareVision);
        holder.bookName = view.findViewById(R.id.bookTitle);
        holder.commentText = view.findViewById(R.id.commentText);
        holder.noteText = view.findViewById(R.id.noteText);
        holder.subheading = view.findViewById(R.id.subheading);
        holder.menuIcon = view.findViewById(R.id.menuIcon);
        holder.shareIcon = view.findViewById(R.id.shareIcon);
        view.setTag(holder);
        return view;
    }
}
