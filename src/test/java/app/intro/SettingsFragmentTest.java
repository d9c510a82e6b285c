/*
 * Drives SettingsFragment inside a SettingsActivity built by Robolectric. Each test checks what
 * one preference writes to BiblePreferences or to the default preferences, and what it does to
 * alarms, services, dialogs and started screens. setUp loads the database, builds the activity and
 * settles the main looper before it looks up the fragment in android.R.id.content, so every test
 * starts on a ready screen. The daily verse time and frequency live in the default preferences,
 * while modes, sizes and the toolbar state live in BiblePreferences. tearDown resets TestData so
 * night mode and the database singleton do not carry into the next test.
 */
package app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;
import jewish.bible.in.english.offline.service.ToolbarService;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Application app;
    private SharedPreferences defaults;
    private SharedPreferences prefs;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        TestData.load(app);
        defaults = PreferenceManager.getDefaultSharedPreferences(app);
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // Settling lets loads started by the screen finish, and runs what they post, before the
        // fragment is read.
        TestData.settle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    @Test
    public void theToolbarSwitchStartsAndStopsItsService() {
        ((SwitchPreference) fragment.findPreference("pref_toolbar")).setChecked(true);
        // Switching on starts ToolbarService and stores toolbar_mode 1. Switching off stops the
        // same service and stores 2.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, prefs.getInt("toolbar_mode", 0));

        ((SwitchPreference) fragment.findPreference("pref_toolbar")).setChecked(false);
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, prefs.getInt("toolbar_mode", 0));
    }

    @Test
    public void theNightSwitchStoresTheMode() {
        ((SwitchPreference) fragment.findPreference("pref_night_mode")).setChecked(true);
        // The night switch writes the mode as the number 2 under modType, the same value
        // MainActivity's night menu item stores.
        assertEquals(2, prefs.getInt("modType", 0));
    }

    /**
     * Returns the next alarm the shadow AlarmManager holds, or null when none is scheduled. The
     * frequency test relies on that null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void aTimePickedSchedulesTheDailyVerse() {
        // onTimeSet is called directly with no picker view. The time is stored without padding as
        // "7:5", the frequency becomes day, and a daily repeating alarm is set.
        fragment.onTimeSet(null, 7, 5);
        assertEquals("7:5", defaults.getString("verTime", null));
        assertEquals("day", defaults.getString("verFreq", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger is checked in local time and must lie after now, whatever hour the test runs
        // at.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void theTwelveHourPickerKeepsTwelvePmAtNoon() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M so the fragment shows its spinner dialog. The finally block
        // restores the real value, so later tests are not run at the wrong level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            ((ListPreference) fragment.findPreference("pref_daily_verses")).setValue("0");
            // Frequency "0" leaves the time button available, and clicking it makes the spinner
            // picker the latest dialog.
            fragment.findPreference("btnDateFilter").performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ((Spinner) picker.findViewById(R.id.spinner_hour)).setSelection(12);
            ((Spinner) picker.findViewById(R.id.spinner_am_pm)).setSelection(1);
            // Hour position 12 with the second am/pm entry must store "12:00". Noon keeps hour 12,
            // and the minutes are padded to two digits, unlike the "7:5" written by onTimeSet.
            picker.findViewById(R.id.button_set).performClick();
            assertEquals("12:00", defaults.getString("verTime", null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void frequencyNeverCancelsTheAlarmAndHidesTheTime() {
        // A time is set first so that an alarm exists. Frequency "2" then stores never, cancels
        // that alarm and hides the time button.
        fragment.onTimeSet(null, 7, 5);
        ((ListPreference) fragment.findPreference("pref_daily_verses")).setValue("2");
        assertEquals("never", defaults.getString("verFreq", null));
        assertNull(alarm());
        assertFalse(fragment.findPreference("btnDateFilter").isVisible());
    }

    @Test
    public void theSpeechListsFillFromTheEngineAgainAfterAPause() {
        // After a pause and resume, the latest engine must still be live. The language and voice
        // are added to the shadow only afterwards, and onInit reports success on that engine, so
        // the lists can only have come from this later fill.
        controller.pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.emptySet()));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Locale.FRENCH, added as available, appears among the entry values as fr_FR.
        ListPreference languages = fragment.findPreference("pref_audio_lang");
        assertTrue(java.util.Arrays.asList(languages.getEntryValues()).contains("fr_FR"));
        // A voice's label shows its locale and name, as in "en_US (Sfg local)". Its value joins
        // name, locale, quality 400, latency 200 and the network flag with semicolons, followed by
        // more.
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        assertEquals("en_US (Sfg local)", voices.getEntries()[0].toString());
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg-local;en_US;400;200;false;"));
    }

    @Test
    public void aDeniedPermissionUnchecksItsSwitch() {
        // Checking the switch shows a rationale dialog first, and its positive button leads to the
        // permission request.
        SwitchPreference location = fragment.findPreference("pref_perm_location");
        location.setChecked(true);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Only the low 16 bits are compared, because a request made from a fragment can reach the
        // activity with extra bits above its own code 25.
        assertEquals(25, requestCode & 0xffff);
        // A result of -1, meaning denied, unchecks the switch and stores false. The read uses a
        // default of true, so the assertion cannot pass just because the key is missing.
        activity.onRequestPermissionsResult(requestCode, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, new int[]{-1});
        assertFalse(location.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_location", true));
    }

    @Test
    public void subscribeAndTextSizeOpenTheirScreens() {
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing the third entry of the text size list stores fontSize 2, the entry's position.
        fragment.findPreference("pref_text_size").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, prefs.getInt("fontSize", 0));
    }
}
