package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's full-screen content callback (no ads service here).
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
