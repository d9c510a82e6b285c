/*
 * A base activity that, on creation, reads a stored boolean flag. It mirrors the flag into
 * BreadOxp.settingEnabled and then opens or closes the BibleDatabase to match it. It also marks
 * the app active in AppSettings on start and resume, and turns off BreadOxp's splash flag on
 * pause.
 */
package jewish.bible.in.english.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;
import app.bible.storage.BibleDatabase;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    public final AppSettings settings = AppSettings.INSTANCE;
    public final Analytics eventLogger = Analytics.INSTANCE;
    public SharedPreferences prefs;
    public boolean featureEnabled;
    public Context activityContext;
    public BibleDatabase adController;
    private static BaseActivity instance = null;

    /**
     * Builds the shared instance on the first call only; synchronized, so that concurrent first
     * calls still create one object.
     */
    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    /**
     * Loads prefs when they are still null, which happens on its first call from onCreate. If
     * BibleDatabase.getInstance throws, the exception is ignored and the previous adController,
     * possibly null, is used. When the flag is false the database is closed. When the flag is true
     * and the database is not open, it is opened.
     */
    public BibleDatabase initAds(Context context) {
        if (prefs == null) {
            prefs = getPreferences(context);
        }
        featureEnabled = prefs.getBoolean("uvhoqpCkpuz", false);
        BreadOxp.settingEnabled = featureEnabled;
        try {
            adController = BibleDatabase.getInstance(context.getApplicationContext());
        } catch (Exception e) {
        }
        if (!featureEnabled) {
            if (adController != null) adController.close();
        } else if (adController != null && !adController.isOpen()) {
            adController.openDatabase();
        }
        return adController;
    }

    public SharedPreferences getPreferences(Context context) {
        return settings.getPreferences(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before prefs is assigned below, which is why initAds loads the preferences itself.
        initAds(this);
        prefs = getPreferences(this);
        activityContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        settings.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settings.setActive(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // BreadOxp sets this flag only in its onCreate, so after any BaseActivity pauses, later
        // process starts show no splash ad for the rest of the process.
        BreadOxp.splashEnabled = false;
    }
}
