/*
 * The Application class. On startup it records the application Context and gives non-main
 * processes their own WebView data directory. It initialises AppSettings and reads a stored
 * "splash" setting. When that setting is nonzero, it observes the process lifecycle and creates a
 * SplashAdManager. onActivityStarted remembers the activity being started; when the process comes
 * to the foreground, onMoveToForeground shows an app-open ad on that activity and then clears it.
 * SplashAdManager loads one ad at a time, treats it as usable for four hours, and drops it once it
 * has been shown or fails to show.
 */
package jewish.bible.in.english.offline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;

import java.lang.reflect.Field;
import java.util.Date;

public class BreadOxp extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private final Analytics eventLogger = Analytics.INSTANCE;
    private final AppSettings appHelper = AppSettings.INSTANCE;
    /**
     * Assigned in onCreate; getAppContext returns null if called before that.
     */
    private static Context appContext;
    /**
     * Created only when splashEnabled is true in onCreate; showSplashAd dereferences it without a
     * check, so callers need splash to have been enabled at startup.
     */
    public SplashAdManager splashManager;
    public static int lastOrientation;
    public static int splashStopped;
    public static int counterT;
    public static int counterU;
    public static int dailyVerseAttempts;
    public static int counterW;
    public static int readerOpenCount;
    public static int backPressCount;
    public static int counterZ;
    public static String currentLabel;
    public static boolean fullScreenShown = false;
    /**
     * Set true when any load attempt ends, even a failed one, and false when an ad shows, is
     * dismissed or fails to show. It therefore marks that loading finished, not that an ad is
     * held.
     */
    public static boolean adReady = false;
    public static boolean splashEnabled = false;
    public static boolean splashStarted = false;

    public interface DoneCallback {
        void onDone();
    }

    private class SplashAdManager {
        /**
         * Read when the manager is constructed, so appContext must already be set; onCreate
         * assigns it before creating the manager.
         */
        private final String adUnitId = appContext.getResources().getString(R.string.fngewpMultip);
        private AppOpenAd appOpenAd = null;
        private boolean loading = false;
        private boolean showing = false;
        /**
         * Stays 0 until the first successful load, which makes isWithinHours true only after a
         * load.
         */
        private long loadedAtMillis = 0;

        public SplashAdManager() {
            splashStarted = true;
        }

        /**
         * The loading flag stops a second request from starting while one is in flight, and a
         * fresh ad already held makes the call return at once.
         */
        private void loadAd(final Context context) {
            if (loading || isAdReady()) {
                return;
            }
            loading = true;
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.setHttpTimeoutMillis(10000);
            AppOpenAd.load(context, adUnitId, builder.build(), 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // appOpenAd stays null, so the next showAd finds no ready ad and starts a new
                    // load.
                    eventLogger.logEvent(context, "Admob", "Splash", "Error: " + loadAdError.getMessage());
                    loading = false;
                    adReady = true;
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    loading = false;
                    adReady = true;
                    // Records the load time that isWithinHours measures freshness from.
                    loadedAtMillis = (new Date()).getTime();
                }
            });
        }

        private boolean isAdReady() {
            return appOpenAd != null && isWithinHours(4);
        }

        private boolean isWithinHours(long numHours) {
            // The limit for 4 hours is 4 × 3,600,000 = 14,400,000 ms. An ad loaded at time t is
            // still usable at t + 14,399,999 ms and stale from t + 14,400,000 ms.
            return (new Date()).getTime() - loadedAtMillis < numHours * 3600000L;
        }

        /**
         * Passes a callback that does nothing, because a start triggered by the foreground has
         * nothing waiting on it.
         */
        private void showAdOnStart(Activity activity) {
            DoneCallback callback = new DoneCallback() {
                @Override
                public void onDone() {

                }
            };
            showAd(activity, callback);
        }

        /**
         * While an ad is showing, the call returns without running the callback. When no usable ad
         * is held, the callback runs at once and a load starts, so the new ad serves a later call.
         */
        private void showAd(final Activity activity, final DoneCallback callback) {
            if (showing) {
                return;
            }
            if (!isAdReady()) {
                callback.onDone();
                loadAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad makes isAdReady false, so the next showAd loads a
                    // replacement.
                    appOpenAd = null;
                    showing = false;
                    adReady = false;
                    callback.onDone();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    appOpenAd = null;
                    showing = false;
                    callback.onDone();
                    adReady = false;
                    eventLogger.logEvent(appContext, "Admob", "FullScreen", "Error: " + error.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    fullScreenShown = true;
                    adReady = false;
                }
            });
            // Set before show so that a second call made while the ad is on screen returns early.
            showing = true;
            appOpenAd.show(activity);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Finds the current process by matching its pid among the running app processes. Returns null
     * when the context is null, the ActivityManager is unavailable or no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean admobAdsEnabled = false;
    public static boolean facebookAdsEnabled = false;
    public static boolean flagF = false;
    public static boolean splashCreated = false;
    public static boolean flagH = false;
    private int sessionState;
    public static boolean settingEnabled = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean readerVisible = false;
    public static boolean openedFromNotification = false;

    public int getSessionState() {
        return sessionState;
    }

    /**
     * Written by onActivityStarted and consumed, then cleared, by onMoveToForeground.
     */
    private Activity foregroundActivity;

    public void showSplashAd(final Activity activity, final DoneCallback callback) {
        splashManager.showAd(activity, callback);
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            splashManager.showAdOnStart(foregroundActivity);
            // Cleared so that a later foreground event does not reuse an activity that may since
            // have finished.
            foregroundActivity = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        appContext = getApplicationContext();

        // Secondary processes need their own WebView data directory
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String processName = this.getProcessName(BreadOxp.this);
            // The main process is the one named after the package; a null name leaves the suffix
            // unset.
            if (processName != null && !this.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        String processName = this.getProcessName(this);
        // Initialisation for the main process only; other processes, and a process whose name
        // the lookup does not find, skip both calls.
        if (appContext.getPackageName().equals(processName)) {
            appHelper.initMainProcess(appContext.getApplicationContext());
            appHelper.initMainProcessExtras(appContext.getApplicationContext());
        }

        SharedPreferences prefs = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The default comes from a string resource, and it is parsed even when a stored value
        // exists, so a non-numeric resource throws NumberFormatException at startup. The stored
        // int is turned into text and parsed back: a stored 2 gives "2", then 2, so the flag is
        // enabled; a stored 0 gives false.
        splashEnabled = 0 != Integer.parseInt(prefs.getInt("splash", Integer.parseInt(getString(R.string.srejectPerson))) + "");
        appHelper.initialize(appContext);

        if (splashEnabled) {
            // Registered only when the flag is on, so onMoveToForeground is never called
            // otherwise.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashManager = new SplashAdManager();
        }
        // Pretend there is no hardware menu key so the overflow menu is shown
        try {
            // Limited to API level 30 (R) and below; any reflection failure is swallowed and
            // startup continues.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
                ViewConfiguration config = ViewConfiguration.get(BreadOxp.this);
                Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                field.setAccessible(true);
                field.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Skips activities started while an ad is showing, so onMoveToForeground does not target
        // them.
        if (splashEnabled && !splashManager.showing) {
            foregroundActivity = activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
