package z5;

/**
 * Stand-in for the store's app update info (no store here): no update is available.
 */
public class a_2 {
    /** Update availability: 1, no update. */
    public int c() {
        return 1;
    }

    /** Whether an update of the type is allowed. */
    public boolean a(int type) {
        return false;
    }
}
