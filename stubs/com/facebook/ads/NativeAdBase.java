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
    public static final class LoadConfig {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builder of the load settings. */
    public static final class LoadConfigBuilder {
        private NativeAdListener listener;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build_2() {
            return new LoadConfig(listener);
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && config.listener != null) {
                config.listener.onError(this, new AdError("No fill"));
            }
        });
    }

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
