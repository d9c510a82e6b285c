/*
 * Makes each Robolectric test start like a new install and waits for work the app does off the
 * main thread. reset and forget clear the BibleDatabase singleton by reflection. They also clear
 * BreadOxp's static flags and AppCompat's static night mode and list of activity delegates. load
 * calls loadData and then waits for BreadOxp.settingEnabled; forget sets that flag back to false
 * so an earlier test's ready flag cannot end the wait. settle and awaitReady both alternate real
 * sleeps with idling the main looper.
 */
package jewish.bible.in.english.offline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import app.bible.storage.BibleDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;

/** Puts the app's database back to a fresh install between tests and waits for its loading. */
public final class TestData {
    /**
     * The path is relative to the working directory. reset deletes every file in this folder but
     * keeps the folder itself.
     */
    static final File DATABASE_DIR = new File("data/data/jewish.bible.in.english.offline/databases");
    public static final File DATABASE_FILE = new File(DATABASE_DIR, "bible.db");

    private TestData() {
    }

    /** Forgets the database singleton and removes the copied file. */
    public static void reset() throws Exception {
        forget();
        // listFiles returns null when the folder does not exist yet, as before the first load, and
        // the loop is skipped.
        File[] files = DATABASE_DIR.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Forgets the database singleton, as a new process would. */
    public static void forget() throws Exception {
        Field field = BibleDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The old instance is closed before the field is set to null, so the next getInstance
        // builds a new object rather than reusing one that belonged to a deleted file.
        BibleDatabase old = (BibleDatabase) field.get(null);
        if (old != null) {
            old.close();
        }
        field.set(null, null);
        // settingEnabled is the flag awaitReady waits on. Clearing it makes the next load wait for
        // its own loadData.
        BreadOxp.settingEnabled = false;
        BreadOxp.dailyVerseAttempts = 0;
        // AppCompat's night mode and its list of live screens outlast a test: a new process has neither.
        Field nightMode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        nightMode.setAccessible(true);
        // Night mode goes back to unspecified so that a night switch turned on in one test does
        // not change the theme of the next.
        nightMode.set(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Runs BibleDatabase.loadData and waits until it has marked the database ready. */
    public static BibleDatabase load(Context context) throws InterruptedException {
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.loadData();
        awaitReady();
        return database;
    }

    /** Lets background loads finish and runs what they post to the main thread. */
    public static void settle() throws InterruptedException {
        // Ten rounds of idling plus a 15 ms sleep give background work about 150 ms. A last idle
        // then runs whatever was posted at the end.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all. It throws an AssertionError
     * rather than let a test run on a database that is not ready.
     */
    public static void awaitReady() throws InterruptedException {
        for (int i = 0; i < 500 && !BreadOxp.settingEnabled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!BreadOxp.settingEnabled) {
            throw new AssertionError("database not ready");
        }
    }

    /** Drags a finger across the view from x = from to x = to within 40 ms. */
    public static void swipe(android.view.View view, float from, float to) {
        // The events go straight to the view's touch listener rather than through dispatch, so
        // only a listener set with setOnTouchListener sees them. A view without one makes this
        // call throw.
        android.view.View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        long start = android.os.SystemClock.uptimeMillis();
        float[] xs = {from, (from + to) / 2, to};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down, move and up are 20 ms apart at y = 300, with the move at the midpoint. A swipe
            // from 400 to 60 gives x values of 400, 230 and 60.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(start, start + 20 * i, actions[i], xs[i], 300, 0);
            listener.onTouch(view, event);
            // Each event is recycled once the listener returns, so a listener must not keep it.
            event.recycle();
        }
    }
}
