/*
 * Drives the app's settings screen. It inflates the preference XML, shows or hides entries by
 * stored flags and API level, and reacts to preference writes through onSharedPreferenceChanged,
 * which requests runtime permissions, starts or stops the toolbar service, switches night mode and
 * schedules daily-verse alarms through AppSettings. A text-to-speech engine built in onResume
 * reports back through onInit, which fills the audio language and voice lists; onPause shuts it
 * down and unregisters the change listener, so both are rebuilt on the next resume. Permission
 * outcomes come back through the PermissionHelper callback, and a denial writes the switch back to
 * false. Verse times travel as "H:M" strings: they are read from the stored "verTime" and passed
 * to scheduleAlarm by the change handler, by onTimeSet or by a spinner dialog.
 */
package app.intro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import dialogs.FontSizeDialogHelper;
import permission.PermissionHelper;
import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.service.ToolbarService;
import jewish.bible.in.english.offline.activities.FavoritesActivity;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import jewish.bible.in.english.offline.activities.NotesActivity;
import jewish.bible.in.english.offline.activities.HighlightsActivity;

/**
 * The fragment is at once the preference change listener, the time-set listener, the engine init
 * listener and the permission callback, so each of those callbacks arrives in the methods below.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener,
        PermissionHelper.Callback {

    /**
     * Shared singletons. AppSettings does the alarm, toolbar, window, font and link work, and
     * Analytics records screen and event names.
     */
    private final AppSettings helper = AppSettings.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Kept so that permission denials and the caller toggle can uncheck or hide these switches
     * after onCreatePreferences has looked them up; any may be null if the XML lacks the key.
     */
    private SwitchPreference rememberPref, statePref, locationPref, overlayPref;
    /**
     * Built in onResume and set to null in onPause, so it may be null between those;
     * populateVoices and populateLanguages check for that.
     */
    private TextToSpeech tts;
    private ListPreference dailyVersesPref;
    private Preference dateFilterPref;
    /**
     * Spinner dialog from showTimePicker; onDestroy dismisses it so it does not outlive the
     * fragment.
     */
    private Dialog dialog;
    /**
     * Default shared preferences, set in onCreatePreferences. The change listener is registered on
     * this object in onResume and removed in onPause.
     */
    private SharedPreferences prefs;
    /**
     * Last stored verse time as "H:M", read again each time the picker opens or the frequency
     * changes.
     */
    private String verTime;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    private TimePickerDialog timePickerDialog;
    /**
     * Night-mode flag from the AppSettings store: 2 means night and 1 means day. It is toggled in
     * onSharedPreferenceChanged and decides the switch's initial state.
     */
    private int modType;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to the application
     * context when it is still null.
     */
    private Context context;
    private Activity activity;
    /**
     * Set once the font-size dialog has been opened, so that onStop and onDestroy hide the dialog
     * only if it was shown.
     */
    private boolean textSizeChanged;
    /**
     * Keys of the permission switches; they must match the XML keys that findPreference and the
     * change handler use.
     */
    private static final String KEY_PERM_LOCATION = "pref_perm_location";
    private static final String KEY_PERM_STATE = "pref_perm_state";
    private static final String KEY_PERM_OVERLAY = "pref_perm_overlay";
    private static final String KEY_PERM_AUTOSTART = "pref_perm_autostart";
    /**
     * Request codes handed back with permission results, which let the grant and deny callbacks
     * tell location results from phone-state results.
     */
    private static final int REQ_PERM_LOCATION = 25;
    private static final int REQ_PERM_STATE = 35;
    /**
     * True when at least one of AppSettings.autostartIntents resolves to an activity on this
     * device; it decides whether the autostart switch is shown.
     */
    private boolean autostartAvailable = false;

    /**
     * Keeps a context already cached by onAttach and otherwise takes it from the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == context) {
            context = getContext();
        }
    }

    /**
     * Caches both context and host activity. onOptionsItemSelected starts activities through this
     * activity field, and showTimePicker checks isFinishing on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    /**
     * Reuses the main menu. The store and video items are hidden when AppSettings reports those
     * features off, and the settings item is always hidden because this screen is already open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.main_menu, menu);

        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled(context, "str")) storeItem.setVisible(false);
        if (!helper.isFeatureEnabled(context, "vid")) videoItem.setVisible(false);
        settingsItem.setVisible(false);
    }

    /**
     * Releases the engine and closes any open dialogs before the fragment goes, so no dialog
     * window stays attached to the leaving activity.
     */
    @Override
    public void onDestroy() {
        shutdownTts(tts);
        if (textSizeChanged) {
            FontSizeDialogHelper.instance.hide();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stops the engine when the view is torn down; after onPause has set tts to null, this call
     * does nothing.
     */
    @Override
    public void onDestroyView() {
        shutdownTts(tts);
        super.onDestroyView();
    }

    /**
     * Stops the engine a last time if it is still set and drops the context, which onAttach sets
     * again on the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    /**
     * Maps each menu id to an activity intent that is started at the end. Branches that do their
     * own work (feedback mail, store and video links, back navigation, the unconfigured
     * subscription case) return early instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainApplicationIntent;
        int i = item.getItemId();

        if (i == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            mainApplicationIntent = new Intent(activity, FavoritesActivity.class);
        } else if (i == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            mainApplicationIntent = new Intent(activity, NotesActivity.class);
        } else if (i == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            mainApplicationIntent = new Intent(activity, HighlightsActivity.class);
        } else if (i == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // Builds a mail chooser addressed to the feedback_email string, with a subject made of
            // the feedback_subject string, a colon and the package name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email_title)));
            return true;
        } else if (i == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            helper.openLink(context, "str");
            return true;
        } else if (i == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            helper.openLink(context, "vid");
            return true;
        } else if (i == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // Opens the subscription screen only when both the product id and the public key
            // strings are non-empty; otherwise the click is consumed and nothing opens.
            if (!context.getResources().getString(R.string.subscription_product_id).equals("") && !context.getResources().getString(R.string.subscription_public_key).equals("")) {
                mainApplicationIntent = new Intent(activity, SubscriptionActivity.class);
            } else return true;
        } else if (i == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            mainApplicationIntent = new Intent(activity, MainActivity.class);
        } else if (i == android.R.id.home) {
            // Up-arrow navigation acts as back, and the item is still passed on to the superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        activity.startActivity(mainApplicationIntent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means preference writes made while the screen is hidden do not run
        // the change handler.
        shutdownTts(tts);
        // onResume builds a new engine in place of the one shut down here.
        tts = null;
        if (null != prefs) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is null only if onCreatePreferences has not run yet.
        if (null != prefs) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        // Built here, and again after each pause shut it down, with the application context.
        // onInit arrives later, asynchronously, so the language and voice lists are filled only
        // after the engine binds.
        if (null == tts) {
            tts = new TextToSpeech(BreadOxp.getAppContext(), this, "com.google.android.tts");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the font-size dialog when the screen stops, but only if this fragment opened it.
        if (textSizeChanged) {
            FontSizeDialogHelper.instance.hide();
        }
    }

    /**
     * Turns a denial back into an unchecked switch: the stored flag becomes false and the visible
     * switch is unchecked, then a denial toast is shown for every request code, including unlisted
     * ones. If the stored value was true, writing false while the listener is registered also
     * reaches onSharedPreferenceChanged, which shows the disabled toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQ_PERM_STATE:
                analytics.logEvent(context, "Permission", "State", "Denied");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_PERM_STATE, false);
                editor.apply();

                statePref.setChecked(false);
                break;

            case REQ_PERM_LOCATION:
                // Location
                analytics.logEvent(context, "Permission", "Location", "Denied");

                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean(KEY_PERM_LOCATION, false);
                editor1.apply();

                locationPref.setChecked(false);
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs once per fragment creation. It inflates the XML, reads the stored flags and applies
     * visibility by flag and API level, then wires the click listeners. The permission category
     * check comes last because it reads isVisible on all four switches after each has been
     * decided.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.pref);
        // This can run before a context has been cached, so the application context is used
        // instead.
        if (null == context) {
            context = BreadOxp.getAppContext();
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            helper.applyWindowStyle(context, getActivity().getWindow());
        }
        // Get a SharedPreferences instance
        SharedPreferences settings = helper.getPreferences(context);
        modType = settings.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults come from string resources parsed as ints, so those resources must hold plain
        // integers or parseInt throws.
        int fontSize = settings.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        int toolbarPosition = settings.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        int remember = settings.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));

        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        dateFilterPref = findPreference("btnDateFilter");
        Preference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        rememberPref = findPreference("pref_remember");

        // Builds a scale from the stored size: fontSize 3 gives "1.3f", which parseFloat reads as
        // 1.3, and 15 gives "1.15f", which is 1.15. parseFloat accepts the trailing f.
        String fs1 = "1." + fontSize + "f";

        helper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fs1));

        // The phone-state switch starts hidden; only turning the caller preference on shows it
        // again.
        if (null != statePref) {
            statePref.setVisible(false);
        }

        Preference toolbarPref = findPreference("pref_toolbar");
        Preference callerPref = findPreference("pref_caller");
        SwitchPreference nightModePref = findPreference("pref_night_mode");

        if (null != toolbarPref) {
            int toolbar = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
            // The toolbar entry is hidden when the stored toolbar value is 0 or AppSettings
            // reports the toolbar as locked.
            if (toolbar == 0 || helper.isToolbarLocked(context)) {
                toolbarPref.setVisible(false);
            }
        }
        // A stored state of 0 hides the caller switch and the overlay switch that goes with it.
        if (toolbarPosition == 0) {
            if (null != callerPref) callerPref.setVisible(false);
            if (null != overlayPref) overlayPref.setVisible(false);
        }
        // Night mode
        if (modType == 2 && null != nightModePref) {
            nightModePref.setChecked(true);
        } else if (nightModePref != null) {
            nightModePref.setChecked(false);
        }

        // Runtime permissions start at API 23, so below it every permission switch and their
        // category are hidden. On 23 and above, a stored find value of 0 hides only the location
        // switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (null != locationPref) locationPref.setVisible(false);
            if (null != statePref) statePref.setVisible(false);
            if (null != overlayPref) overlayPref.setVisible(false);
            if (null != autostartPref) autostartPref.setVisible(false);
            PreferenceCategory permissionsCat = findPreference("pref_permissions");
            if (permissionsCat != null) permissionsCat.setVisible(false);
        } else if (remember == 0) {
            locationPref.setVisible(false);
        }
        // Stops at the first autostart intent that resolves; the switch is shown only if one did.
        for (Intent intent : helper.autostartIntents) {
            if (null != context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                autostartAvailable = true;
                break;
            }
        }
        if (null != autostartPref) autostartPref.setVisible(autostartAvailable);

        analytics.logScreen(activity, "Settings");

        // The time button is wired only when both preferences exist and a frequency is chosen. A
        // stored frequency of "never" hides it but still wires it, so the frequency handler can
        // show it again.
        if (null != dateFilterPref && null != dailyVersesPref && dailyVersesPref.getValue() != null) {
            if (prefs.getString("verFreq", "day").equals("never")) {
                dateFilterPref.setVisible(false);
            }
            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click to default preference handling after the
                    // picker is opened.
                    showTimePicker();
                    return false;
                }
            });
        }

        // Opens the subscription screen from its preference and logs the click first.
        Preference subscribePref = findPreference("pref_subscribe");
        if (null != subscribePref) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent subscribeIntent = new Intent(activity, SubscriptionActivity.class);
                    SettingsFragment.this.startActivity(subscribeIntent);
                    return true;
                }
            });
        }
        Preference textSizePref = findPreference("pref_text_size");
        if (null != textSizePref) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the shared font-size dialog and marks it as shown, so the lifecycle
                    // methods hide it later.
                    FontSizeDialogHelper.instance.show(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // Hide the permissions category when none of its switches is visible
        if (null != statePref && !statePref.isVisible() && null != autostartPref && !autostartPref.isVisible() && null != locationPref && !locationPref.isVisible() && null != overlayPref && !overlayPref.isVisible()) {
            // Reached only when all four switches exist; a null switch keeps the category shown.
            PreferenceCategory permissionsCat = findPreference("pref_permissions");
            if (permissionsCat != null) permissionsCat.setVisible(false);
        }
    }

    /**
     * Called by the engine once binding finishes, with no check on status. Languages are filled
     * first because populateLanguages may store the default language, which populateVoices then
     * reads to filter voices.
     */
    @Override
    public void onInit(int status) {
        populateLanguages();
        populateVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to PermissionHelper with this fragment as the callback, which is how
        // onPermissionsGranted and onPermissionsDenied are reached.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Dispatches on the changed key. Two stores are involved: sharedPreferences is the default
     * store that the preference screen writes, and sp is the AppSettings store holding app flags
     * such as modType, toolbar_mode and chinesePermission.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context1 = BreadOxp.getAppContext();
        SharedPreferences sp = helper.getPreferences(context1);

        if (sharedPreferences != null) {
            // When the switch is turned on, the coarse-location permission is requested only if it
            // is not already held; when it is turned off, a toast is shown instead.
            if (key.equals("pref_perm_location")) {
                boolean perm = sharedPreferences.getBoolean(KEY_PERM_LOCATION, true);
                if (perm) {
                    if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        PermissionHelper.requestPermission(helper.buildPermissionRequest(context, this, REQ_PERM_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
            }

            // Same pattern as location, for the phone-state permission under its own request code.
            if (key.equals("pref_perm_state")) {
                boolean perm = sharedPreferences.getBoolean(KEY_PERM_STATE, true);
                if (perm) {
                    if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                        PermissionHelper.requestPermission(helper.buildPermissionRequest(context, this, REQ_PERM_STATE, Manifest.permission.READ_PHONE_STATE));
                    }
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
            }

            // Only turning the switch on asks AppSettings for the overlay permission; the outcome
            // is checked in onActivityResult.
            if (key.equals("pref_perm_overlay")) {
                boolean perm = sharedPreferences.getBoolean(KEY_PERM_OVERLAY, true);
                if (perm) {
                    helper.requestOverlayPermission(context, this);
                }
            }

            // Starts the first autostart intent that resolves and records chinesePermission as 1
            // in the AppSettings store.
            if (key.equals(KEY_PERM_AUTOSTART)) {
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (sp != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("chinesePermission", 1);
                            editor.apply();
                        }
                        break;
                    }
                }
            }

            // With the toolbar off, the toolbar service is stopped and toolbar_mode is set to 2.
            // With it on, mode 1 is stored before startToolbar runs. The enabled state is logged
            // either way.
            if (key.equals("pref_toolbar")) {
                boolean isToolbarEnabled = helper.isToolbarEnabled(context);

                if (!isToolbarEnabled) {
                    Intent service = new Intent(context, ToolbarService.class);
                    context.stopService(service);
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("toolbar_mode", 2);
                        editor.apply();
                    }
                } else {
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("toolbar_mode", 1);
                        editor.apply();
                    }
                    helper.startToolbar(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(isToolbarEnabled));
            }

            // When switched off, AppSettings gets a "never" alarm at 00:00 with type 3 under the
            // rememberTime key; when switched on, setRemember is called with false.
            if (key.equals("pref_remember") && null != rememberPref) {
                boolean schedule = sharedPreferences.getBoolean("pref_remember", true);
                if (!schedule) {
                    helper.scheduleAlarm("00:00", context, "never", "mqaherdme.BenaiahCompas", 3, "rememberTime", true);
                } else {
                    helper.setRemember(context, false);
                }
            }

            // The caller switch shows or hides the phone-state and overlay switches together.
            if (key.equals("pref_caller")) {
                boolean enabled = sharedPreferences.getBoolean("pref_caller", true);
                if (null != statePref) statePref.setVisible(enabled);
                if (null != overlayPref) overlayPref.setVisible(enabled);
            }

            if (key.equals("pref_night_mode")) {
                analytics.logEvent(BreadOxp.getAppContext(), "Preferences", "Action", "NightMode");
                // Toggles between 1 and 2. Any other stored value resets to 1. The new value is
                // saved before AppCompatDelegate.setDefaultNightMode is called.
                if (modType == 2) {
                    modType = 1;
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("modType", modType);
                        editor.apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (modType == 1) {
                    modType = 2;
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("modType", modType);
                        editor.apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = 1;
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("modType", modType);
                        editor.apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            // On API 21 and above the list's current value is stored again under the same key.
            if (key.equals("pref_audio_voices") && null != audioVoicesPref) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }

            // A new language changes which voices match, so the voice list is rebuilt.
            if (key.equals("pref_audio_lang")) {
                populateVoices();
            }

            // Maps the list value to a frequency name and reschedules at the stored time. A stored
            // "0:00" is replaced by the default time, and a value outside the six cases leaves the
            // frequency empty and still schedules.
            if (key.equals("pref_daily_verses") && null != dailyVersesPref && dailyVersesPref.getValue() != null) {
                String frequency = "";
                verTime = sharedPreferences.getString("verTime", helper.defaultVerTime());
                if (verTime.equals("0:00")) {
                    verTime = helper.defaultVerTime();
                }
                // Expects exactly "H:M": for example, "7:05" gives hours 7 and minutes 5, and the
                // alarm time is passed on as "7:5", unpadded.
                String[] timeParts2 = verTime.split(":");
                int minutes = Integer.parseInt(timeParts2[1]);
                int hours = Integer.parseInt(timeParts2[0]);

                String daysChosen = dailyVersesPref.getValue();
                switch (daysChosen) {
                    case "0":
                        frequency = "day";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        break;
                    case "1":
                        frequency = "week";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        break;
                    case "1.5":
                        frequency = "2weeks";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        break;
                    case "0.5":
                        frequency = "2days";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        break;
                    case "-1":
                        frequency = "half";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        break;
                    // For "never", scheduleAlarm runs here and again after the switch with the
                    // same arguments.
                    case "2":
                        frequency = "never";
                        analytics.logEvent(context, "Alarm", "Set", frequency);
                        helper.scheduleAlarm(hours + ":" + minutes, context, frequency, "mqaherdme.BenaiahCompas", 1,
                                "verTime", true);
                        break;
                }
                // The time button is shown for every frequency except "never".
                if (null != dateFilterPref) {
                    dateFilterPref.setVisible(!frequency.equals("never"));
                }
                helper.scheduleAlarm(hours + ":" + minutes, context, frequency, "mqaherdme.BenaiahCompas", 1,
                        "verTime", true);
            }
        }
    }

    /**
     * Result of the platform picker. It uses the same value-to-frequency mapping as the change
     * handler, then schedules at the picked time; for example, 14 and 5 give "14:5". Nothing is
     * scheduled when no frequency is chosen.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String frequency = "";
        if (null != dailyVersesPref && dailyVersesPref.getValue() != null) {
            String daysChosen = dailyVersesPref.getValue();
            switch (daysChosen) {
                case "0":
                    frequency = "day";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "1":
                    frequency = "week";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "1.5":
                    frequency = "2weeks";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "0.5":
                    frequency = "2days";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "-1":
                    frequency = "half";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "2":
                    frequency = "never";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
            }
            helper.scheduleAlarm(hourOfDay + ":" + minute, context, frequency, "mqaherdme.BenaiahCompas", 1,
                    "verTime", true);
        }
    }

    /**
     * Grants are only logged; the switches keep the state the user gave them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQ_PERM_STATE:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
            case REQ_PERM_LOCATION:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
        }
    }

    /**
     * Runs after any activity result. On API 23 and above, if overlays still cannot be drawn, the
     * overlay flag is stored as false, the switch is unchecked and a denial toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_PERM_OVERLAY, false);
            editor.apply();

            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * One list row: value is what the ListPreference stores and label is what it shows. Sorting
     * here goes through BY_LABEL, while compareTo reports every pair as equal.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {
        private final String value;
        private final String label;

        public static Comparator<VoiceEntry> BY_LABEL = new Comparator<VoiceEntry>() {
            @Override
            public int compare(VoiceEntry lhs, VoiceEntry rhs) {
                // Both labels are upper-cased and then compared ignoring case, which gives a
                // case-insensitive alphabetical order.
                return lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs.getLabel().toUpperCase());
            }
        };

        VoiceEntry(String theValue, String theLabel) {
            value = theValue;
            label = theLabel;
        }

        @Override
        public int compareTo(VoiceEntry another) {
            return (0);
        }

        public String getLabel() {
            return (label);
        }
    }

    /**
     * Lists voices whose locale string starts with the language part of the stored audio language:
     * "en_US" is cut to "en", so every voice with an en locale matches. Each row's value joins
     * name, locale, quality, latency, network flag and features with semicolons, and its label is
     * a tidied name. Without an engine, or below API 21, the voice preference is hidden.
     */
    private void populateVoices() {
        if (null != tts && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<VoiceEntry> list = new ArrayList<>();
            try {
                String voice;
                Set<Voice> voices = tts.getVoices();

                if (voices != null) {
                    for (Voice v : voices) {
                        // The stored language is read again for each voice, although it does not
                        // change inside the loop.
                        voice = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));
                        if (voice.contains("_")) {
                            String[] voiceArray = voice.split("_");
                            voice = voiceArray[0];
                        }
                        if (v.getLocale().toString().startsWith(voice)) {
                            String all = "" + v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                            list.add(new VoiceEntry(all, v.getName()));
                        }
                    }
                } else {
                    // A null voice set sends the user to the engine's install-data screen instead.
                    Intent installData = new Intent();
                    installData.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installData);
                }
            } catch (Exception exception) {
                // ignore voice lookup failures
            }
            String what;

            Collections.sort(list, VoiceEntry.BY_LABEL);

            int size = list.size();
            CharSequence[] entries = new CharSequence[size];
            CharSequence[] entryValues = new CharSequence[list.size()];

            // Rewrites voice names into readable labels in up to three passes, each working on the
            // previous result. For example, "ab-cd-x-ef" matches "-x-" and becomes "ab_CD (" plus
            // displayLanguage("ef") plus ")".
            for (int i = 0; i < size; i++) {
                what = list.get(i).label;
                // For example, "ab-cd#ef_gh" gives lang "ef gh" and the label "ab_CD (...)". The
                // part before # needs a hyphen for parts2[1] to exist.
                if (what.contains("#")) {
                    String[] parts1 = what.split("#");
                    String lang = parts1[1];
                    lang = lang.replace("_", " ").replace("-", " ");
                    String[] parts2 = parts1[0].split("-");
                    what = parts2[0] + "_" + parts2[1].toUpperCase() + " (" + helper.displayLanguage(lang) + ")";
                }
                if (what.contains("-x-")) {
                    String[] parts1 = what.split("-x-");
                    String[] parts2 = parts1[0].split("-");
                    String lang = parts1[1];
                    lang = lang.replace("-", " ");
                    what = parts2[0] + "_" + parts2[1].toUpperCase() + " (" + helper.displayLanguage(lang) + ")";
                }
                // A name split into two parts becomes "name (language)", and one split into three,
                // such as "ab-cd-ef", becomes "ab_cd (language)"; other counts keep the label
                // unchanged.
                if (what.contains("-")) {
                    String[] parts = what.split("-");
                    if (parts.length == 2) {
                        what = parts[0] + " (" + helper.displayLanguage(parts[1]) + ")";
                    } else if (parts.length == 3) {
                        what = parts[0] + "_" + parts[1] + " (" + helper.displayLanguage(parts[2]) + ")";
                    }
                }
                entries[i] = what;
                entryValues[i] = list.get(i).value;
            }

            // An empty list leaves the XML entries and the enabled state untouched.
            if (size > 0) {
                audioVoicesPref.setEntries(entries);
                audioVoicesPref.setEntryValues(entryValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * The range is inclusive at both ends.
     */
    private static boolean isSdkInRange(int minVersion, int maxVersion) {
        int ver = Build.VERSION.SDK_INT;
        return ver >= minVersion && ver <= maxVersion;
    }

    /**
     * Offers every available locale that the engine reports as exactly LANG_AVAILABLE, so locales
     * reported only with country or variant support are left out. Labels are display names with
     * the first letter upper-cased, and values are locale strings such as "en_US".
     */
    private void populateLanguages() {
        List<VoiceEntry> items = new ArrayList<>();
        TextToSpeech mTts = tts;
        for (Locale l : Locale.getAvailableLocales()) {
            try {
                if (null != mTts && mTts.isLanguageAvailable(l) == TextToSpeech.LANG_AVAILABLE) {
                    String name = l.getDisplayName().substring(0, 1).toUpperCase() + l.getDisplayName().substring(1);
                    items.add(new VoiceEntry(String.valueOf(l), name));
                }
            } catch (MissingResourceException e) {
                // ignore
            }
        }

        Collections.sort(items, VoiceEntry.BY_LABEL);

        int size = items.size();
        CharSequence[] entries = new CharSequence[size];
        CharSequence[] entryValues = new CharSequence[items.size()];

        for (int i = 0; i < size; i++) {
            entries[i] = items.get(i).label;
            entryValues[i] = items.get(i).value;
        }

        if (size > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // When no language is stored yet, the default from resources is set on the list, which
        // also persists it.
        String mySelection = prefs.getString("pref_audio_lang", null);
        if (null == mySelection) {
            audioLangPref.setValue(getString(R.string.default_audio_lang));
        }
    }

    /**
     * True on API 21 and 22 only.
     */
    private static boolean isLollipop() {
        return (isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * Reads the stored "H:M" time, replacing "0:00" with the default, and opens a picker on it.
     * API 21, 22 and 23 get a custom spinner dialog with 12-hour fields; other levels get the
     * platform TimePickerDialog in 24-hour mode, whose choice comes back through onTimeSet.
     */
    private void showTimePicker() {
        int hours, minutes;
        verTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.defaultVerTime());
        if (verTime.equals("0:00")) verTime = helper.defaultVerTime();
        String[] timeParts2 = verTime.split(":");
        minutes = Integer.parseInt(timeParts2[1]);
        hours = Integer.parseInt(timeParts2[0]);

        if (!isLollipop() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            // Theme 0 selects the default picker theme. The dialog is shown only while the host
            // activity exists and is not finishing.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hours, minutes, true);
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            String meridiem;

            // Converts to 12-hour labels: 19:07 becomes "07" PM with minute "07", while hours up
            // to 12 keep their number and take AM.
            if (hours > 12) {
                hours = hours - 12;
                meridiem = "PM";
            } else {
                meridiem = "AM";
            }

            String hourLabel;
            String minuteLabel;

            hourLabel = hours < 10 ? "0" + hours : String.valueOf(hours);
            minuteLabel = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

            // Hour labels run from 00 to 12 and minutes from 00 to 59, zero-padded to match
            // hourLabel and minuteLabel, so getPosition can find the current time.
            List<String> listHour = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String j = Integer.toString(i);
                if (i < 10) j = "0" + j;
                listHour.add(j);
            }
            ArrayAdapter<String> adapterHour = new ArrayAdapter<>(context, R.layout.spinner_item, listHour);
            List<String> listMinute = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String j = Integer.toString(i);
                if (i < 10) j = "0" + j;
                listMinute.add(j);
            }
            ArrayAdapter<String> adapterMinute = new ArrayAdapter<>(context, R.layout.spinner_item, listMinute);
            List<String> listAM_PM = new ArrayList<>();
            listAM_PM.add("AM");
            listAM_PM.add("PM");
            ArrayAdapter<String> adapterAM_PM = new ArrayAdapter<>(context, R.layout.spinner_item, listAM_PM);

            dialog = new Dialog(context, R.style.DialogTheme);
            dialog.setCancelable(true);
            LinearLayout wrapper = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);

            Spinner hourSpinner = wrapper.findViewById(R.id.spinner_hour);
            hourSpinner.setAdapter(adapterHour);

            Spinner minuteSpinner = wrapper.findViewById(R.id.spinner_minute);
            minuteSpinner.setAdapter(adapterMinute);

            Spinner AM_PM_Spinner = wrapper.findViewById(R.id.spinner_am_pm);
            AM_PM_Spinner.setAdapter(adapterAM_PM);

            hourSpinner.setSelection(adapterHour.getPosition(hourLabel));
            minuteSpinner.setSelection(adapterMinute.getPosition(minuteLabel));
            AM_PM_Spinner.setSelection(adapterAM_PM.getPosition(meridiem));

            Button no = wrapper.findViewById(R.id.button_cancel);
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button set = wrapper.findViewById(R.id.button_set);
            set.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reverses the conversion above: "02" with PM gives 14, and "12" stays 12 as
                    // it is noon either way. The minute string is appended unpadded from the
                    // spinner, as in "14:05".
                    int hour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                    String selectedHour = AM_PM_Spinner.getSelectedItem().toString();
                    if (selectedHour.equals("PM") && hour < 12) {
                        hour += 12;
                    }
                    // The spinner dialog schedules only for the day and week values; for any other
                    // frequency it closes without setting a new alarm.
                    if (null != dailyVersesPref && dailyVersesPref.getValue() != null) {
                        String daysChosen = dailyVersesPref.getValue();
                        if (daysChosen.equals("0")) {
                            helper.scheduleAlarm(hour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "mqaherdme.BenaiahCompas", 1, "verTime", true);
                        } else if (daysChosen.equals("1")) {
                            helper.scheduleAlarm(hour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "mqaherdme.BenaiahCompas", 1, "verTime", true);
                        }
                    }
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(wrapper);

            if (dialog.getWindow() != null) {
                // Stretches the dialog to the full window width and lets its height follow the
                // content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Stops and releases an engine if one is given, and does nothing for null; the lifecycle
     * methods share it.
     */
    private void shutdownTts(TextToSpeech ttsObject) {
        if (null != ttsObject) {
            ttsObject.stop();
            ttsObject.shutdown();
        }
    }

}
