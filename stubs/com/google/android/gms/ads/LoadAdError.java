package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's load error (no ads service here): the stand-ins report "no fill".
 */
public class LoadAdError extends AdError {
    public static final int NO_FILL = 3;

    public LoadAdError() {
        super(NO_FILL, "No fill.");
    }
}
