package b3;

/**
 * Stand-in for the ads SDK's video options (no ads service here).
 */
public final class w_2 {
    private w_2() {
    }

    /** Builder. */
    public static final class a_2 {
        public a_2 b(boolean startMuted) {
            return this;
        }

        public w_2 a() {
            return new w_2();
        }
    }
}
