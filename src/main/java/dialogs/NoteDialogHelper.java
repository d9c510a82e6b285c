/*
 * Looks up the verse row by _id, reads its current note and shows an EditText dialog. OK saves
 * non-blank text, and the delete button, offered only when a note exists, removes the note. Either
 * one restarts the caller's own activity with a result extra. The database is opened on demand,
 * and the open dialog is kept in a field so that a new show or reset dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import app.bible.storage.BibleDatabase;
import jewish.bible.in.english.offline.R;

/**
 * Note editor of a verse: adds, edits and deletes its note, then brings the calling screen back
 * with the int extra rwqsvDown (1 saved, 2 deleted), which its onNewIntent reports.
 */
public final class NoteDialogHelper {
    public static final NoteDialogHelper instance = new NoteDialogHelper();
    public static final int SAVED = 1;
    public static final int DELETED = 2;
    private AlertDialog dialog;

    private NoteDialogHelper() {
    }

    /** Opens the editor for the verse with this versiculos _id; source tells the calling screen. */
    public void show(final Context context, int verseId, int source) {
        final BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        if (!database.isOpen()) {
            database.openDatabase();
        }
        final int verse;
        final int chapter;
        final int book;
        // The cursor is closed by try-with-resources, and a missing row returns before any dialog
        // appears.
        try (Cursor cursor = database.getVerseById(verseId)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            verse = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
            chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
            int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
            // The libro value is passed through getBookNumber, and that result is the book key
            // used for reading, saving and deleting the note.
            book = database.getBookNumber(bookId);
        }
        String note = database.getNote(book, chapter, verse);
        final EditText input = new EditText(context);
        input.setHint(R.string.epharaDiscer);
        if (note != null) {
            // Only the part of the stored note before the first '|' is put in the editor; a note
            // with no '|' is shown whole.
            input.setText(note.split("\\|")[0]);
        }
        hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.bghdxpFifteen))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String text = input.getText().toString().trim();
                    // Blank input is ignored: the dialog still closes, but nothing is saved and
                    // the caller is not restarted.
                    if (text.isEmpty()) {
                        return;
                    }
                    database.saveNote(book, chapter, verse, text);
                    bringBack(context, SAVED);
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (note != null) {
            builder.setNeutralButton(R.string.note_delete, (d, which) -> {
                database.deleteNote(database.findNoteId(book, chapter, verse));
                bringBack(context, DELETED);
            });
        }
        dialog = builder.show();
    }

    private void bringBack(Context context, int result) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // The intent targets the caller's class and copies its current extras, so the screen comes
        // back at the same place. SINGLE_TOP with CLEAR_TOP reuses the running instance rather
        // than stacking a new one.
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtras(activity.getIntent());
        intent.putExtra("rwqsvDown", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** Closes an open editor and lets go of its screen. */
    public void reset() {
        hide();
    }

    private void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
