package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the audience network SDK's native ads (no ads service here): every load ends in
 * onError with no fill, on the main thread.
 */
public abstract class NativeAdBase implements Ad {
    private boolean destroyed;

    /** Load settings. */
    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builder of the load settings. */
    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Never requests an ad; it posts a no-fill error unless destroy runs first.
     */
    public void loadAd(final NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && config.listener != null) {
                config.listener.onError(this, new AdError("No fill"));
            }
        });
    }

    /**
     * Null here, where the SDK returns the loaded ad's text.
     */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
