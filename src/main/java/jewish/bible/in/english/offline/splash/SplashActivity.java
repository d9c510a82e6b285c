/*
 * Shows the splash screen while startup work runs, then hands off to either MainActivity or
 * CyjShoulde. onCreate reads counters and defaults from prefs, detects device-specific permission
 * needs, may post the remote config request and startup tasks, and schedules a polling check on
 * the main thread. The config response goes through applyRemoteConfig, which writes prefs and
 * updates the find, state and splashMode fields that the later check reads, then starts an in-app
 * update check. Once the check passes, openTarget may show a splash ad before launchActivity
 * starts the chosen screen with the permission flags as extras and finishes this one. The
 * lifecycle methods remove or re-post the pending check so it does not run while the activity is
 * paused.
 */
package jewish.bible.in.english.offline.splash;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import common.StartupTask;

import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.fewerstirred.DataLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

/**
 * Implements both listener interfaces so the activity itself can be handed to
 * InstallReferrerClient.startConnection and AppUpdateManager.unregisterListener.
 */
public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {

    /**
     * The field is created during construction on the main thread, so the inherited no-argument
     * Handler constructor binds it to the main looper, and posted checks run there. The activity
     * is held only through a WeakReference.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<SplashActivity> reference;

        public WeakHandler(SplashActivity activity) {
            reference = new WeakReference<>(activity);
        }
    }

    // ints
    private int find, state, fontSize, checkCount, timesPerm, splashMode;
    /**
     * requestCode is the request code passed to startUpdateFlowForResult.
     */
    private final int requestCode = 749075940, sessionMode = 2;

    // boolean
    private boolean neverPermissions, permLocation, permState, permOverlay, permChinese, permXiaomi,
            updateStarted, referrerStarted;
    private boolean isChinese = false, isXiaomi = false;

    // objects
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Always the most recently scheduled check, so the lifecycle methods can remove or re-post it;
     * each call to scheduleCheck replaces it.
     */
    private Runnable checkRunnable;
    private RequestQueue requestQueue;
    private InstallReferrerClient referrerClient;
    private AppUpdateManager appUpdateManager;

    /**
     * Target 1 opens MainActivity and target 2 opens CyjShoulde, with an optional splash ad shown
     * first.
     */
    private void openTarget(final int target) {

        // Get app context
        Application application = this.getApplication();

        // The ad path is taken only when splashMode is 1 and BreadOxp.splashStarted is set. In
        // every other case, or when the Application is not a BreadOxp, the target launches at
        // once.
        if (splashMode == 1 && BreadOxp.splashStarted) {
            if (!(application instanceof BreadOxp)) {
                launchActivity(target);
                return;
            }
            // Show ad
            ((BreadOxp) application).showSplashAd(SplashActivity.this, new BreadOxp.DoneCallback() {
                @Override
                public void onDone() {
                    launchActivity(target);
                }
            });
        } else {
            launchActivity(target);
        }
    }

    /**
     * Posts a one-shot check after delay milliseconds. Each failed check posts a fresh one 1500 ms
     * later, so the checks form a polling loop that ends only when a target is opened or the
     * runnable is removed.
     */
    private void scheduleCheck(final int delay) {
        checkRunnable = new Runnable() {
            @Override
            public void run() {

                // The check passes only when adReady is set and either the pref flag or
                // BreadOxp.settingEnabled is true.
                if ((prefs.getBoolean("uvhoqpCkpuz", false) || BreadOxp.settingEnabled) && BreadOxp.adReady) {
                    // && binds tighter than ||, so each line is its own alternative. For example,
                    // find 0 and state 1 passes once the state and overlay flags are true,
                    // whatever the location flag is. timesPerm >= 2 lets the main screen open
                    // after the permission screen has been shown twice.
                    if (permLocation && permState && permOverlay && !isChinese && !isXiaomi
                            || neverPermissions
                            || timesPerm >= 2
                            || (find == 0 && state == 0)
                            || (find == 0 && state == 1 && (permState && permOverlay))
                            || (find == 1 && state == 0 && permLocation)
                            || (permLocation && permState && permOverlay && permChinese && permXiaomi)) {
                        openTarget(1);
                    } else {
                        // Opening the permission screen raises the persisted counter. After two
                        // such launches, timesPerm reaches 2 and later launches go to target 1.
                        openTarget(2);
                        timesPerm += 1;
                        prefs.edit().putInt("timesPerm", timesPerm).apply();
                    }
                } else {
                    // With the first check at 3000 ms, the fifth miss lands at 9000 ms and sets
                    // checkCount to 5. That forces adReady true for the next poll, but the other
                    // half of the condition still has to hold.
                    checkCount += 1;
                    if (checkCount > 4) {
                        BreadOxp.adReady = true;
                    }
                    scheduleCheck(1500);
                }
            }
        };
        handler.postDelayed(checkRunnable, delay);
    }

    /**
     * Only targets 1 and 2 build an intent. Any other value starts nothing and leaves the activity
     * open.
     */
    private void launchActivity(int target) {
        Intent intent = null;
        if (target == 1) {
            intent = new Intent(this, MainActivity.class);
        } else if (target == 2) {
            intent = new Intent(this, CyjShoulde.class);
        }
        if (intent != null) {
            // Passing data on
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Xiaomi", isXiaomi);
            intent.putExtra("rwqsvDown", "Splash");
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing back from the target
            // does not return here.
            finish();
        }
    }

    /**
     * Fills in the permission flags that the check and the extras read. It runs on the main thread
     * before the first delayed check, so the flags are set in time.
     */
    private void requestPermissions() {

        // Location
        permLocation = true;

        // Phone state
        permState = true;

        // Overlay
        permOverlay = false;
        // On API levels below 23 the canDrawOverlays call is short-circuited away, so overlay
        // counts as granted there only when settings reports that no overlay permission is needed.
        if (!settings.needsOverlayPermission(activityContext)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activityContext)) {
            permOverlay = true;
        }

        // Chinese phones
        if (isChinese) {
            // On devices not flagged, permChinese keeps its default of false.
            permChinese = settings.hasChinesePermission(activityContext);
        }

        // Xiaomi phones
        if (isXiaomi) {
            permXiaomi = settings.hasXiaomiPermission(activityContext);
        }
    }

    // Starts an update
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // In Play Core, availability 2 is UPDATE_AVAILABLE and type 1 is IMMEDIATE. Only an
        // immediate update that is both available and allowed starts a flow.
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            try {
                // Start an update
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, requestCode);
                // Stays false if the flow could not be started and the exception was caught.
                updateStarted = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updateStarted = false;
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {}

    /**
     * Parses the config JSON, writes each known key to prefs as an int, except "run", which is
     * stored as a boolean. It also copies splash, find and state into the fields that the pending
     * check reads. The update check at the end runs whether or not parsing succeeded.
     */
    public void applyRemoteConfig(String json) {

        SharedPreferences.Editor editor = prefs.edit();

        try {

            JSONObject jsonObject = new JSONObject(json);
            // An empty object writes nothing but still falls through to the update check.
            if (jsonObject.length() != 0) {

                String isPurchased = null, splash = null, natives = null, inters = null, exits = null, find = null, toolbar = null,
                        nat = null, state = null, store = null, video = null, shortcut = null,
                        toolPrompt = null, callPrompt = null, firstInter = null, otherInter = null,
                        remember = null, shop = null;

                // JSONObject.get throws on the first missing key, so only the keys read before it
                // are kept. For example, if "find" is absent, run, natives, inters and exits are
                // stored and every later key stays null and is skipped. Each value present must be
                // an integer string for the parseInt calls below.
                try {
                    isPurchased = String.valueOf(jsonObject.get("run"));
                    natives = String.valueOf(jsonObject.get("natives"));
                    inters = String.valueOf(jsonObject.get("inters"));
                    exits = String.valueOf(jsonObject.get("exits"));
                    find = String.valueOf(jsonObject.get("find"));
                    toolbar = String.valueOf(jsonObject.get("toolbar"));
                    nat = String.valueOf(jsonObject.get("nat"));
                    state = String.valueOf(jsonObject.get("state"));
                    store = String.valueOf(jsonObject.get("store"));
                    video = String.valueOf(jsonObject.get("video"));
                    shortcut = String.valueOf(jsonObject.get("shortcut"));
                    toolPrompt = String.valueOf(jsonObject.get("tool_prompt"));
                    callPrompt = String.valueOf(jsonObject.get("call_prompt"));
                    firstInter = String.valueOf(jsonObject.get("first_inter"));
                    otherInter = String.valueOf(jsonObject.get("other_inter"));
                    splash = String.valueOf(jsonObject.get("splash"));
                    remember = String.valueOf(jsonObject.get("remember"));
                    shop = String.valueOf(jsonObject.get("shop"));
                } catch (JSONException e) {
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Parse json", "Error", String.valueOf(e));
                    }
                    e.printStackTrace();
                }

                // Is app purchased?
                if (isPurchased != null) {
                    // Only the exact value "1" marks the app as purchased. Any other value stores
                    // false.
                    editor.putBoolean("isPurchased", isPurchased.equals("1")).apply();
                }

                // Splash ad behavior
                if (splash != null) {
                    // Updating the field as well as the pref means the current openTarget call
                    // uses the new mode, not only the next launch.
                    splashMode = Integer.parseInt(splash);
                }

                if (natives != null) {
                    editor.putInt("natives", Integer.parseInt(natives)).apply();
                }

                if (inters != null) {
                    editor.putInt("inters", Integer.parseInt(inters)).apply();
                }

                if (exits != null) {
                    editor.putInt("exits", Integer.parseInt(exits)).apply();
                }

                if (nat != null) {
                    editor.putInt("nat", Integer.parseInt(nat)).apply();
                }

                if (store != null) {
                    editor.putInt("store", Integer.parseInt(store)).apply();
                }

                if (video != null) {
                    editor.putInt("video", Integer.parseInt(video)).apply();
                }

                if (shortcut != null) {
                    editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
                }

                if (toolbar != null) {
                    editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
                }

                if (toolPrompt != null) {
                    editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
                }

                if (callPrompt != null) {
                    editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                }

                if (firstInter != null) {
                    editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
                }

                if (otherInter != null) {
                    editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
                }

                if (splash != null) {
                    editor.putInt("splash", Integer.parseInt(splash)).apply();
                }
                if (remember != null) {
                    editor.putInt("remember", Integer.parseInt(remember)).apply();
                }
                if (shop != null) {
                    // The "shop" value is stored under the key "canbuy".
                    editor.putInt("canbuy", Integer.parseInt(shop)).apply();
                }

                if (find != null) {
                    editor.putInt("find", Integer.parseInt(find)).apply();
                    // The field is updated so the check already scheduled sees the remote value
                    // instead of the pref or resource default.
                    this.find = Integer.parseInt(find);
                }

                if (state != null) {
                    editor.putInt("state", Integer.parseInt(state)).apply();
                    this.state = Integer.parseInt(state);
                }
            }
        } catch (JSONException e) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Parse json", "Error", String.valueOf(e));
            }
            e.printStackTrace();
        }

        // Force update
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

            // Checks that the platform will allow the specified type of update
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                startUpdateFlow(appUpdateInfo);
            });
        }
    }

    // Configurator
    private void readJSON() {

        // The config URL is a string resource followed by the package name and ".json".
        String source = this.getResources().getString(R.string.nbecauDobrath) +
                this.getPackageName() + ".json";
        // Method 1 is Volley's POST, so getParams below supplies the form body.
        Request<String> stringRequest = new StringRequest(
                1, source,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each character is turned into one ISO-8859-1 byte, and those bytes
                            // are read again as UTF-8. This repairs UTF-8 text that was decoded as
                            // Latin-1: for example, "Ã©" (bytes C3 A9) becomes "é".
                            String decode = URLEncoder.encode(response, "iso8859-1");
                            applyRemoteConfig(URLDecoder.decode(decode, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            eventLogger.logEvent(activityContext, "Message", "Error", String.valueOf(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        eventLogger.logEvent(activityContext, "Json", "Read", "Error: " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The single form field "request" carries the settings-built request, passed
                // through settings.encode.
                params.put("request", settings.encode(settings.buildRequest(activityContext)));
                return params;
            }
        };

        // Make this to run only one time
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
        // The class tag lets onDestroy cancel this request, so its listener does not run against a
        // destroyed activity.
        stringRequest.setTag(SplashActivity.class);

        // A new queue is created per call and kept in requestQueue, so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    // Get the install referer
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Acts only once startConnection has returned in onStart.
        if (referrerClient.isReady() && referrerStarted) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    if (referrerClient != null) {
                        // Connection established
                        try {
                            // The referrer string is stored under "installReferer" for use
                            // elsewhere.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response != null) {
                                String installRefer = response.getInstallReferrer();
                                if (prefs != null) {
                                    prefs.edit().putString("installReferer", installRefer).apply();
                                }
                            }
                        } catch (RemoteException e) {
                            if (eventLogger != null) {
                                eventLogger.logEvent(activityContext, "Install referer", "Error", String.valueOf(e));
                            }
                            e.printStackTrace();
                        }
                        // The connection is ended after a successful read, and also after a
                        // RemoteException.
                        referrerClient.endConnection();
                    }
                    break;
                // Both failure codes just close the connection. Any other response code leaves it
                // open.
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    // Connection couldn't be established
                    referrerClient.endConnection();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guiltof_clean);
        settings.applyWindowStyle(activityContext, getWindow());

        // Resets the shared splash flags. onStop sets splashStopped to 1, and onResume reads it to
        // tell a return from a fresh start.
        BreadOxp.splashStopped = 0;
        BreadOxp.splashCreated = true;

        // Runtime permissions don't exist below API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Written before the read at 428, so even the first launch on these versions skips the
            // permission logic.
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }

        BreadOxp.currentLabel = prefs.getString("zfatnessKenizzi", "DEFAULT");

        // Counts app launches in prefs: the stored value plus one.
        int timesApp = prefs.getInt("timesApp", 0) + 1;
        prefs.edit().putInt("timesApp", timesApp).apply();
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);
        // When no pref exists yet, each default comes from a string resource that must hold
        // integer text.
        find = prefs.getInt("find", Integer.parseInt(getString(R.string.nzwdybInwards)));
        state = prefs.getInt("state", Integer.parseInt(getString(R.string.basheriApbco)));
        fontSize = prefs.getInt("fontSize",
                Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        splashMode = prefs.getInt("splash", Integer.parseInt(getString(R.string.srejectPerson)));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String action = extras.getString("Action");
            // The launching intent's "Action" extra is saved under "ExtraData". A null value
            // removes the key, as SharedPreferences defines for putString.
            prefs.edit().putString("ExtraData", action).apply();
        }

        if (eventLogger != null) {
            eventLogger.logScreen(this, "Splash");
        }

        // The device is flagged if any of the settings' autostart intents resolves to an activity,
        // and the flag is also saved in prefs.
        for (Intent intent : settings.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }

        if (settings.isXiaomiDevice()) {
            isXiaomi = true;
            prefs.edit().putBoolean("is_xiaomi", true).apply();
        }

        settings.initialize(BreadOxp.getAppContext());

        // Logging setup, the config request, DataLoader init and StartupTask run only when
        // settings allows config loading.
        if (settings.shouldLoadConfig(this)) {

            if (eventLogger != null) {
                eventLogger.setup(getApplicationContext());
                eventLogger.logOpen(getApplicationContext());
            }

            settings.prepareStartup(getApplicationContext());

            // Read json
            readJSON();

            DataLoader.getInstance().init(getApplicationContext());

            StartupTask startupTask = new StartupTask(this);
            startupTask.execute();
        }

        // The check is first posted 3000 ms out.
        if (!updateStarted) {
            scheduleCheck(3000);
        }

        // Permissions
        if (!neverPermissions) {
            // && binds tighter than ||. Permission flags are filled when find or state is 1, or
            // when a flagged device still lacks its special permission.
            if (find == 1 || state == 1 ||
                    !settings.hasChinesePermission(activityContext) && isChinese ||
                    !settings.hasXiaomiPermission(activityContext) && isXiaomi) {
                requestPermissions();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending check stops it from launching a screen after the activity is
        // destroyed.
        if (handler != null && checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
        if (requestQueue != null) {
            // Stopping the queue and cancelling the tagged request keeps applyRemoteConfig from
            // running after destroy.
            requestQueue.stop();
            requestQueue.cancelAll(SplashActivity.class);
        }
        settings.setActive(this, false);

        // Unregister the update listener
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font size
        String fontR = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontR));

        // The check that onPause removed is queued again, with its first delay.
        if (handler != null && checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 3000);
        }

        // Update my label
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("zfatnessKenizzi", settings.formatLabel(settings.getLabel()));
        editor.apply();

        // Returning after onStop
        if (BreadOxp.splashStopped == 1 && !updateStarted) {

            // Track screen
            eventLogger.logScreen(this, "Splash");
        }

        // settings.shouldClose can end the splash on resume, and the same check runs in onStart.
        boolean shouldFinish = settings.shouldClose(this);
        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new referrer client is built on each start while settings still asks for the install
        // referrer.
        boolean referrerNeeded = settings.needsInstallReferrer(getApplicationContext());
        if (referrerNeeded) {
            // Connect to 'Install referer' library
            referrerClient = InstallReferrerClient.newBuilder(
                    getApplicationContext()).build();

            try {
                // The result arrives through onInstallReferrerSetupFinished on this activity.
                referrerClient.startConnection(SplashActivity.this);
                referrerStarted = true;
            } finally {
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Referer", "Error", "No");
                }
            }
        }

        boolean shouldFinish = settings.shouldClose(this);
        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the splash as stopped so the next onResume treats it as a return.
        BreadOxp.splashStopped = 1;

        // Unregister the update listener
        if (appUpdateManager != null) {
            // Repeated in onDestroy. The appUpdateManager null check covers the case where the
            // config response never arrived or the API level is below 21.
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {}
}
