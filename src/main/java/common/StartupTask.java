/*
 * Hands the splash's start-up work to BibleDatabase.loadData, fetching the database through the
 * application context so the singleton is never given the activity itself.
 */
package common;

import android.app.Activity;

import app.bible.storage.BibleDatabase;

/**
 * Start-up work of the splash: makes the database ready (copied or upgraded off the main thread by
 * BibleDatabase.loadData, which then sets the ready flag the splash waits for).
 */
public class StartupTask {
    private final Activity activity;

    public StartupTask(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        BibleDatabase.getInstance(activity.getApplicationContext()).loadData();
    }
}
