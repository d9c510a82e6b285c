/*
 * Singleton whose applyPurchase stores 0 under "splash" in the app preferences and clears three
 * static ad flags on BreadOxp. The static flags last only for this process, while the stored value
 * survives restarts.
 */
package jewish.bible.in.english.offline.premium;

import android.content.Context;

import app.bible.storage.AppSettings;
import jewish.bible.in.english.offline.BreadOxp;

/**
 * Applies a stored purchase: the ads of the running process are turned off, and the app-open ad
 * stays off on later starts.
 */
public final class PremiumManager {
    private static final PremiumManager INSTANCE = new PremiumManager();

    private PremiumManager() {
    }

    public static PremiumManager getInstance() {
        return INSTANCE;
    }

    public void applyPurchase(Context context) {
        AppSettings.INSTANCE.getPreferences(context).edit().putInt("splash", 0).apply();
        BreadOxp.splashEnabled = false;
        BreadOxp.admobAdsEnabled = false;
        BreadOxp.facebookAdsEnabled = false;
    }
}
