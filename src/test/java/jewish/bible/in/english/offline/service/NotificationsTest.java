/*
 * Drives the app's notification paths under Robolectric and checks what gets posted and where each
 * notification leads. The daily and reminder tests schedule an alarm through AppSettings, fire its
 * pending intent, and then read both the saved verse list and notification 3010 from the shadow
 * NotificationManager. The toolbar, push and registration tests start ToolbarService, TinglWdvth
 * or DataLoader directly. TestData.reset runs before and after every test so state held by
 * TestData doesn't carry from one test into the next. Tests that need a verse call TestData.load
 * first.
 */
package jewish.bible.in.english.offline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.bible.storage.AppSettings;
import backend.BackendStandIn;

import com.google.firebase.messaging.RemoteMessage;

import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.fewerstirred.DataLoader;
import jewish.bible.in.english.offline.fewerstirred.TinglWdvth;
import jewish.bible.in.english.offline.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        // This is the preference file the app code writes to; tests seed it before acting and read
        // back what the app stored.
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    /** Sets the alarm as the settings screen does and lets it go off. */
    private void ring(String prefKey, int requestCode) throws Exception {
        // Only the preference key and request code vary between tests: verTime with 1 for the
        // daily verse, and rememberTime with 3 for the reminder.
        AppSettings.INSTANCE.scheduleAlarm("7:5", app, "day", "mqaherdme.BenaiahCompas", requestCode, prefKey, true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest alarm without removing it, and sending its
        // PendingIntent delivers the broadcast at once instead of waiting for the clock.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        TestData.settle();
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that id, which
        // withNoVerseToDrawNothingIsPosted relies on.
        return shadowOf(manager).getNotification(id);
    }

    private static Intent opens(Notification notification) {
        // getSavedIntent gives the Intent the PendingIntent was built from, so its component and
        // extras can be checked without launching it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theDailyAlarmSavesAVerseAndNotifies() throws Exception {
        TestData.load(app);
        ring("verTime", 1);
        // Index 1 is the notification text, and the title is built as item 3, a space, item 5, a
        // colon, item 4; the reminder test shows that 5 is the chapter and 4 the verse.
        ArrayList<String> daily = AppSettings.INSTANCE.loadStringList(app, "dailyVerse");
        assertEquals(8, daily.size());
        Notification notification = posted(3010);
        assertEquals(daily.get(1), shadowOf(notification).getContentText().toString());
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), shadowOf(notification).getContentTitle().toString());
        Intent open = opens(notification);
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Daily", open.getStringExtra("Action"));

        // Opening the splash with the notification's own intent must store its Action extra under
        // ExtraData in the preferences.
        Robolectric.buildActivity(SplashActivity.class, open).create();
        assertEquals("Daily", prefs.getString("ExtraData", null));
    }

    @Test
    public void theReminderPointsAtTheLastChapterRead() throws Exception {
        TestData.load(app);
        // With lastBook 19 and lastPsalms "2", the saved list carries "19" as the book and "2" as
        // the chapter, with verse "1".
        prefs.edit().putInt("lastBook", 19).putString("lastPsalms", "2").commit();
        ring("rememberTime", 3);
        ArrayList<String> remember = AppSettings.INSTANCE.loadStringList(app, "rememberVerse");
        assertEquals("3", remember.get(0));
        assertEquals("Why do the heathen rage, and the people imagine a vain thing?", remember.get(1));
        assertEquals("19", remember.get(2));
        assertEquals("1", remember.get(4));
        assertEquals("2", remember.get(5));
        assertEquals("Remember", opens(posted(3010)).getStringExtra("Action"));
    }

    @Test
    public void withNoVerseToDrawNothingIsPosted() throws Exception {
        // There is no TestData.load here, so there is no verse to draw: the list stays empty and
        // nothing is posted under 3010.
        ring("verTime", 1);
        assertTrue(AppSettings.INSTANCE.loadStringList(app, "dailyVerse").isEmpty());
        assertNull(posted(3010));
    }

    @Test
    public void theQuickToolbarOffersFourScreens() {
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; after that the
        // service must be in the foreground with the toolbar notification.
        ToolbarService service = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1).get();
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        assertEquals(4, toolbar.actions.length);
        // Order matters: action i must open SplashActivity with the i-th name as its Action extra.
        String[] screens = {"Random", "Notes", "Favorites", "Settings"};
        for (int i = 0; i < 4; i++) {
            Intent open = shadowOf(toolbar.actions[i].actionIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(screens[i], open.getStringExtra("Action"));
        }
    }

    @Test
    public void aPushMessageIsShown() {
        // Only Title, Description and Link are set; Title must become the content title and Link
        // the data URI of the tap intent.
        Map<String, String> data = new HashMap<>();
        data.put("Title", "New reading plan");
        data.put("Description", "Psalms in thirty days");
        data.put("Link", "https://example.com/plan");
        TinglWdvth service = Robolectric.buildService(TinglWdvth.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = posted(3010);
        assertEquals("New reading plan", shadowOf(notification).getContentTitle().toString());
        assertEquals("https://example.com/plan", opens(notification).getDataString());
    }

    private void awaitLog(String text) throws InterruptedException {
        // Polls for up to 300 rounds, settling between scans. ShadowLog keeps every log line of
        // the test, so a matching line written before the call also counts.
        for (int i = 0; i < 300; i++) {
            TestData.settle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
        }
        throw new AssertionError("no log: " + text);
    }

    @Test
    public void theTokenReachesTheBackendAsARegistration() throws Exception {
        // System.getProperty gives null when backend.folder is unset, and Paths.get then throws
        // before any server starts.
        BackendStandIn backend = BackendStandIn.start(BackendStandIn.PORT, Paths.get(System.getProperty("backend.folder")));
        try {
            DataLoader.getInstance().init(app);
            // Waits for the success log before reading the recorded bodies, so the POST has
            // arrived by the time they are read.
            awaitLog("Register FCM | Ok");
            JSONObject registration = new JSONObject(backend.registrations().get(0));
            // The posted gcm_regid must equal the token the app stored under registration_id.
            assertEquals(prefs.getString("registration_id", null), registration.getString("gcm_regid"));
            assertEquals("jewish.bible.in.english.offline", registration.getString("package"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFailingRegistrationIsReported() throws Exception {
        // No server is started, so the registration request fails; init must return normally and
        // the failure must show up in the log.
        DataLoader.getInstance().init(app);
        awaitLog("Register FCM | Fail");
    }
}
