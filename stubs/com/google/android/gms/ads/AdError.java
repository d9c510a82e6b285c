package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad error (no ads service here).
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
