package b3;

/**
 * Stand-in for the ads SDK's ad request (no ads service here). Holds the load timeout.
 */
public final class f_2 {
    public final int timeoutMillis;

    private f_2(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Builder of an ad request. */
    public static final class a_2 {
        private int timeoutMillis;

        public a_2 d(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public f_2 c() {
            return new f_2(timeoutMillis);
        }
    }
}
