package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener (no ads service here).
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
