package com.facebook.ads;

/**
 * Stand-in for the audience network SDK's native ad listener (no ads service here).
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
