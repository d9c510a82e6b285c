package b3;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the ads SDK's native ad loader (no ads service here): every load reports no fill.
 */
public class e_2 {
    private final c_2 listener;

    private e_2(c_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a(f_2 request) {
        NoFill.post(listener);
    }

    /** Builder of a loader. */
    public static class a_2 {
        private c_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(NativeAd.OnNativeAdLoadedListener onLoaded) {
            return this;
        }

        public a_2 g(q3.b_2 options) {
            return this;
        }

        public a_2 e(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
