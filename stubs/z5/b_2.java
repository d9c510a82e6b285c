package z5;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for the store's app update manager (no store here): it reports no update.
 */
public class b_2 {

    /** Receives the update info. */
    public interface InfoListener {
        void onInfo(a_2 info);
    }

    /** The update info request. */
    public static class InfoTask {
        public void c(InfoListener listener) {
            listener.onInfo(new a_2());
        }
    }

    /** Asks for the update info. */
    public InfoTask a() {
        return new InfoTask();
    }

    /** Starts an update flow; never reached, as no update is reported. */
    public boolean c(a_2 info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }

    /** Unregisters an install listener. */
    public void b(d6.b_2 listener) {
    }
}
