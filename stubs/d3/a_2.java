package d3;

import android.app.Activity;
import android.content.Context;

import b3.f_2;
import b3.k_2;
import b3.l_2;

/**
 * Stand-in for the ads SDK's app-open ad (no ads service here). Every load reports no fill, so
 * no instance is ever handed out.
 */
public abstract class a_2 {

    /** Load callback. */
    public abstract static class a_3 {
        /** Failed to load. */
        public void a(l_2 error) {
        }

        /** Loaded. */
        public void b(a_2 ad) {
        }
    }

    public static void b(Context context, String adUnitId, f_2 request, int orientation, a_3 callback) {
        callback.a(new l_2());
    }

    public abstract void c(k_2 callback);

    public abstract void d(Activity activity);
}
