package com.google.android.play.core.install;

/**
 * Stand-in for the store's install state listener (no store here).
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
