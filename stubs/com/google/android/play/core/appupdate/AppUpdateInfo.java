package com.google.android.play.core.appupdate;

/**
 * Stand-in for the store's app update info (no store here): no update is available.
 */
public class AppUpdateInfo {
    /** Update availability: 1, no update. */
    public int updateAvailability() {
        return 1;
    }

    public boolean isUpdateTypeAllowed(int type) {
        // Always false here.
        return false;
    }
}
