package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the ads SDK stand-in (no ads service here): a load ends on the main thread, as the SDK's
 * do, and always without an ad.
 */
final class NoFill {
    private NoFill() {
    }

    static void post(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }
}
