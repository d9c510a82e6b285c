package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Stand-in for the ads SDK's native ad options (no ads service here).
 */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    /** Builder. */
    public static final class Builder {
        /**
         * Ignored here, unlike the SDK.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
