package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Stand-in for the store's app update manager factory (no store here).
 */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
