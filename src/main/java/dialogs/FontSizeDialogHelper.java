/*
 * Single-choice dialog over six size labels whose checked row is the stored index. Picking a row
 * stores its index, closes the dialog and recreates the caller when it is an Activity. One
 * instance keeps the open dialog so that show can dismiss it first.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import app.bible.storage.AppSettings;
import jewish.bible.in.english.offline.R;

/**
 * Lets the reader pick the text size. The choice is stored in "fontSize" (the digits of the scale
 * "1.n") and the calling screen is recreated, so it shows the new size at the same place.
 */
public final class FontSizeDialogHelper {
    public static final FontSizeDialogHelper instance = new FontSizeDialogHelper();
    private static final String[] SIZES = {"100%", "110%", "120%", "130%", "140%", "150%"};
    private AlertDialog dialog;

    private FontSizeDialogHelper() {
    }

    /** The verse, book, chapter and source describe where the caller stands; recreating keeps them. */
    public void show(final Context context, int verse, int book, int chapter, int chapterCount, String bookName, int source) {
        final SharedPreferences prefs = AppSettings.INSTANCE.getPreferences(context);
        // The default index comes from a string resource parsed as an int, so that resource must
        // hold digits.
        int current = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.fharpsVessel)));
        hide();
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(SIZES, Math.min(current, SIZES.length - 1), (d, which) -> {
                    prefs.edit().putInt("fontSize", which).apply();
                    d.dismiss();
                    if (context instanceof Activity) {
                        ((Activity) context).recreate();
                    }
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
