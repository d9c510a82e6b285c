/*
 * Singleton that keeps at most one chapter list open, because show dismisses the previous dialog
 * first. A tap saves the chapter under "last" plus the book name, which VerseAlarmReceiver reads
 * back, and then opens that chapter.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import app.bible.storage.AppSettings;

/**
 * Shows a book's chapters and opens the one picked in the reader, as the reader's own arrows do.
 */
public final class ChapterPickerHelper {
    public static final ChapterPickerHelper instance = new ChapterPickerHelper();
    private AlertDialog dialog;

    private ChapterPickerHelper() {
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        // Labels run from 1 to chapterCount; with a count of 0 the list is empty.
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        hide();
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, (d, which) -> {
                    // which is 0-based, so tapping the third row stores and opens chapter 3.
                    AppSettings.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(which + 1)).apply();
                    AppSettings.INSTANCE.openChapter(context, bookName, which + 1, book, 0, chapterCount, 0, "Verse");
                })
                .show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
