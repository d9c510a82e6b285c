package b3;

/**
 * Stand-in for the ads SDK's ad listener (no ads service here).
 */
public abstract class c_2 {
    /** Clicked. */
    public void Z() {
    }

    /** Closed. */
    public void e() {
    }

    /** Failed to load. */
    public void g(l_2 error) {
    }

    /** Impression. */
    public void i() {
    }

    /** Opened. */
    public void n() {
    }
}
