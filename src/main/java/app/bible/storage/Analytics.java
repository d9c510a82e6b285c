/*
 * Records app events and screen views by writing them to the Android log under the tag Analytics,
 * with fields joined by vertical bars.
 */
package app.bible.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Event log of the app. There is no analytics service here, so events are written to the log.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        // For example, logEvent(c, "App", "Open", "x") writes App | Open | x, and a null field
        // prints as null.
        Log.i(TAG, category + " | " + action + " | " + label);
    }

    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen | " + screen);
    }

    /** Nothing to set up: the log needs no backend. */
    public void setup(Context context) {
    }

    public void logOpen(Context context) {
        logEvent(context, "App", "Open", context.getPackageName());
    }
}
