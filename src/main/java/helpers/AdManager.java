/*
 * Enum singleton that loads an app-open ad for the ad unit held in a string resource and shows it
 * on the activity stored in host when the ad arrives. It skips everything once isPurchased is set.
 * Because host is read when the ad arrives, stop() or a finishing activity prevents the ad from
 * showing, and a later start() replaces the target.
 */
package helpers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;
import jewish.bible.in.english.offline.R;

/**
 * Full-screen ad of the chapters screen, started from its title: loaded through the ads SDK and
 * shown over the screen, unless ads were removed. stop() drops a load still under way.
 */
public enum AdManager {
    INSTANCE;

    private Activity host;

    public void start(Context context, final int bookId) {
        if (AppSettings.INSTANCE.getPreferences(context).getBoolean("isPurchased", false)) {
            return;
        }
        // A non-Activity context leaves host null, so the ad still loads but is never shown.
        host = context instanceof Activity ? (Activity) context : null;
        final Context appContext = context.getApplicationContext();
        AppOpenAd.load(context, context.getString(R.string.fngewpMultip), new AdRequest.Builder().build(), 1, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Analytics.INSTANCE.logEvent(appContext, "Admob", "Chapters " + bookId, "Error: " + error.getMessage());
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                if (host != null && !host.isFinishing()) {
                    ad.show(host);
                }
            }
        });
    }

    public void stop() {
        host = null;
    }
}
