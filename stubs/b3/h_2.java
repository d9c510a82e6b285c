package b3;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view (no ads service here): it stays empty and every load
 * reports no fill to its listener.
 */
public class h_2 extends FrameLayout {
    private c_2 listener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(g_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void b(f_2 request) {
        NoFill.post(listener);
    }

    /** Destroy. */
    public void a() {
        listener = null;
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}
