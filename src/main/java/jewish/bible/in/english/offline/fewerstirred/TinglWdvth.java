/*
 * A Firebase messaging service that turns each incoming data message into a notification through
 * NotificationHelper. It also registers the device for push: registerToken fetches the current FCM
 * token and stores it with the app's version code. It then hands the token to PushRegistrar, logs
 * the outcome and stops the registration queue.
 */
package jewish.bible.in.english.offline.fewerstirred;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.bible.notification.NotificationHelper;
import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;

public class TinglWdvth extends FirebaseMessagingService {
    private static TinglWdvth instance = null;
    private final AppSettings settings = AppSettings.INSTANCE;
    private final Analytics eventLogger = Analytics.INSTANCE;

    /**
     * The static field is assigned only here, so a service instance that the system creates itself
     * is never stored in it.
     */
    public static TinglWdvth getInstance() {
        if (instance == null) {
            instance = new TinglWdvth();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each field stays empty unless the matching data key, matched case-sensitively, is
        // present. A message with only Title and Link passes empty text for description, extra and
        // bigImg.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String bigImg = "";
        if (remoteMessage.getData().get("Title") != null) {
            title = remoteMessage.getData().get("Title");
        }
        if (remoteMessage.getData().get("Description") != null) {
            description = remoteMessage.getData().get("Description");
        }
        if (remoteMessage.getData().get("Link") != null) {
            link = remoteMessage.getData().get("Link");
        }
        if (remoteMessage.getData().get("Extra") != null) {
            extra = remoteMessage.getData().get("Extra");
        }
        if (remoteMessage.getData().get("BigImg") != null) {
            bigImg = remoteMessage.getData().get("BigImg");
        }
        NotificationHelper.INSTANCE.showNotification(this, title, description, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String token) {
        // Does nothing beyond the superclass, so a rotated token reaches the server only the next
        // time registerToken runs.
        super.onNewToken(token);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = settings.getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // requireNonNull throws if a failed task carries no exception.
                    eventLogger.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                    return;
                }

                final String registrationId = task.getResult();

                int appVersion = settings.getVersionCode(context);
                final SharedPreferences.Editor edit = prefs.edit();
                // The token and version code are saved before the send, so they are stored even if
                // the server call fails.
                edit.putString("registration_id", registrationId);
                edit.putInt("appVersion", appVersion);
                edit.apply();

                // Both outcomes log and then stop the registration queue, so no request from this
                // send is left pending.
                PushRegistrar.INSTANCE.sendRegistration(registrationId, new RegistrationCallback() {
                    @Override
                    public void onError(String result) {
                        eventLogger.logEvent(context, "Register FCM", "Fail", result);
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
