package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's video options (no ads service here).
 */
public final class VideoOptions {
    private VideoOptions() {
    }

    /** Builder. */
    public static final class Builder {
        /**
         * Ignored here, unlike the SDK.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
