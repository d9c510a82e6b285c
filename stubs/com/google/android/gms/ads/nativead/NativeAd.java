package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the ads SDK's native ad (no ads service here). The stand-in loaders never hand one
 * out.
 */
public abstract class NativeAd {

    /** Receives a loaded ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();
}
