package b3;

/**
 * Stand-in for the ads SDK's full-screen content callback (no ads service here).
 */
public abstract class k_2 {
    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(a_2 error) {
    }

    /** Shown. */
    public void e() {
    }
}
