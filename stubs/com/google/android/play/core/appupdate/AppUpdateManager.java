package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

/**
 * Stand-in for the store's app update manager (no store here): it reports no update.
 */
public class AppUpdateManager {

    /**
     * Already complete with no update; the library's task completes only after asking the store.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo());
    }

    /** Starts an update flow; never reached, as no update is reported. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }
}
