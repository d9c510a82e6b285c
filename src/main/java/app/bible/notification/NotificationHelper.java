/*
 * Builds and posts one notification at a time. showNotification picks the tap target, wraps it in
 * a PendingIntent and posts through a builder from builder(), which first registers the channel on
 * Android 8 and later. Every post uses NOTIFICATION_ID, so a new notification replaces the one
 * already shown instead of stacking.
 */
package app.bible.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.splash.SplashActivity;

/**
 * Posts the app's notifications: the daily verse, the reading reminder and push messages. A tap
 * opens the link when there is one, else the app with the extra as its Action.
 */
public enum NotificationHelper {
    INSTANCE;

    /**
     * Serves as both the notification id and the PendingIntent request code. With
     * FLAG_UPDATE_CURRENT, the latest post's intent extras replace the earlier ones.
     */
    public static final int NOTIFICATION_ID = 3010;
    /**
     * Channel every notification is posted on; builder registers it before returning a builder.
     */
    static final String CHANNEL_ID = "verses";

    /** bigImg names a picture to download; nothing is fetched here, so the text style is used. */
    public void showNotification(Context context, String title, String description, String link, String extra, String bigImg) {
        Intent intent;
        // A null or empty link falls back to opening SplashActivity, which receives extra under
        // the key Action.
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, SplashActivity.class).putExtra("Action", extra);
        }
        // NEW_TASK is needed because context need not be an activity. CLEAR_TOP drops any
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Recent Android versions require a mutability flag on a PendingIntent; IMMUTABLE keeps
        // the wrapped intent fixed.
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets the whole description show when the notification is expanded, while
        // the collapsed view keeps one line.
        NotificationCompat.Builder builder = builder(context)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    /** A builder on the app's channel, which is made on first use. */
    public NotificationCompat.Builder builder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists updates its name and does not add
            // a second channel, so this may run on every build.
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.notification_icon);
    }

    private NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
