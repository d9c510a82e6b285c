/*
 * Binds a cursor of chapters to grid cells. For each newly inflated cell it looks up the text view
 * once and stores it in a ViewHolder set as the view's tag, so later code can reach the view
 * through getTag without searching again.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import jewish.bible.in.english.offline.R;

/**
 * Chapter grid adapter; each cell's holder is set as its tag.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    /** The views of a chapter cell. */
    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The base class inflates the layout given to the constructor. Recycled cells skip
        // newView, so the tag is set only once per cell.
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(R.id.qbindiVhr);
        view.setTag(holder);
        return view;
    }
}
