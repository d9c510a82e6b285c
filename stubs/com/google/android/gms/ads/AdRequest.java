package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request (no ads service here). Holds the load timeout.
 */
public final class AdRequest {
    public final int timeoutMillis;

    private AdRequest(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Builder of an ad request. */
    public static final class Builder {
        private int timeoutMillis;

        public Builder setHttpTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(timeoutMillis);
        }
    }
}
