package com.facebook.ads;

/**
 * Stand-in for the audience network SDK's error (no ads service here).
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
