package z5;

import android.content.Context;

/**
 * Stand-in for the store's app update manager factory (no store here).
 */
public final class c_2 {
    private c_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }
}
