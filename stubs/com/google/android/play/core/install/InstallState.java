package com.google.android.play.core.install;

/**
 * Stand-in for the store's install state (no store here).
 */
public class InstallState {
}
