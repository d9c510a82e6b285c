package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import app.bible.storage.AppSettings;
import jewish.bible.in.english.offline.activities.ChapterActivity;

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
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        hide();
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setItems(chapters, (d, which) -> {
                    AppSettings.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(which + 1)).apply();
                    Intent intent = new Intent(context, ChapterActivity.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", which + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("rwqsvDown", "Verse");
                    context.startActivity(intent);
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
