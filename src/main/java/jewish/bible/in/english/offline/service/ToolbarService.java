/*
 * Started service that builds an ongoing notification with one button per entry of ACTIONS, each
 * opening SplashActivity with that entry as the "Action" extra. The service runs in the foreground
 * under that notification. ACTIONS and LABELS are parallel arrays and must stay the same length.
 */
package jewish.bible.in.english.offline.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.bible.notification.NotificationHelper;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.splash.SplashActivity;

/**
 * Quick toolbar: an ongoing notification whose buttons open the app at the random verse, the
 * notes, the favourites or the settings.
 */
public class ToolbarService extends Service {
    public static final int NOTIFICATION_ID = 3020;
    static final String[] ACTIONS = {"Random", "Notes", "Favorites", "Settings"};
    private static final int[] LABELS = {R.string.toolbar_random, R.string.bghdxpFifteen, R.string.zfetbDqmax,
            R.string.toolbar_settings};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = NotificationHelper.INSTANCE.builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        for (int i = 0; i < ACTIONS.length; i++) {
            Intent open = new Intent(this, SplashActivity.class).putExtra("Action", ACTIONS[i])
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Each button gets its own request code, 20 to 23. PendingIntents that differ only in
            // extras would otherwise be treated as one, and FLAG_UPDATE_CURRENT would leave every
            // button with the last Action.
            PendingIntent pending = PendingIntent.getActivity(this, 20 + i, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(0, getString(LABELS[i]), pending);
        }
        startForeground(NOTIFICATION_ID, builder.build());
        // START_STICKY asks the system to restart the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
