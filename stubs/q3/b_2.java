package q3;

import b3.w_2;

/**
 * Stand-in for the ads SDK's native ad options (no ads service here).
 */
public final class b_2 {
    private b_2() {
    }

    /** Builder. */
    public static final class a_2 {
        public a_2 h(w_2 videoOptions) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
