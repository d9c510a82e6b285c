package jewish.bible.in.english.offline.fewerstirred;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.bible.notification.NotificationHelper;
import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;

import z4.d_2;
import z4.i_2;

/**
 * Push service. It turns incoming messages into notifications and registers the device token with
 * the backend.
 */
public class TinglWdvth extends FirebaseMessagingService {
    private static TinglWdvth instance = null;
    private final AppSettings settings = AppSettings.INSTANCE;
    private final Analytics eventLogger = Analytics.INSTANCE;

    /**
     * Lazy instance created with new, separate from any instance the system starts.
     */
    public static TinglWdvth getInstance() {
        if (instance == null) {
            instance = new TinglWdvth();
        }
        return instance;
    }

    @Override
    public void q(RemoteMessage remoteMessage) {
        // Missing keys stay as empty strings, so the notification helper never receives null for
        // these five fields.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bigImg = "";
        // Each key is looked up twice. A key that is absent or null leaves its empty default.
        if (remoteMessage.w().get("Title") != null) {
            title = remoteMessage.w().get("Title");
        }
        if (remoteMessage.w().get("Description") != null) {
            description = remoteMessage.w().get("Description");
        }
        if (remoteMessage.w().get("Link") != null) {
            link = remoteMessage.w().get("Link");
        }
        if (remoteMessage.w().get("Extra") != null) {
            extra = remoteMessage.w().get("Extra");
        }
        if (remoteMessage.w().get("BigImg") != null) {
            bigImg = remoteMessage.w().get("BigImg");
        }
        NotificationHelper.INSTANCE.showNotification(this, title, description, link, extra, bigImg);
    }

    @Override
    public void s(String token) {
        super.s(token);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = settings.getPreferences(context);
        FirebaseMessaging.l().o().c(new d_2<String>() {
            @Override
            public void a(i_2<String> task) {
                // On failure it logs the exception text and stops; nothing is stored or sent.
                if (!task.o()) {
                    eventLogger.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.j()).toString());
                    return;
                }

                final String registrationId = task.k();

                int appVersion = settings.getVersionCode(context);
                // The token and app version are saved before sending, so they stay stored even if
                // the send later fails.
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString("registration_id", registrationId);
                edit.putInt("appVersion", appVersion);
                edit.apply();

                PushRegistrar.INSTANCE.sendRegistration(registrationId, new RegistrationCallback() {
                    @Override
                    public void onError(String result) {
                        eventLogger.logEvent(context, "Register FCM", "Fail", result);
                        // Both outcomes cancel the pending requests tagged with PushRegistrar once
                        // a reply arrives.
                        PushRegistrar.INSTANCE.cancelRegistration();
                    }

                    @Override
                    public void onSuccess(String result) {
                        eventLogger.logEvent(context, "Register FCM", "Ok", "Fine");
                        PushRegistrar.INSTANCE.cancelRegistration();
                    }
                });
            }
        });
    }
}
