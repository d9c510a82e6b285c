package b3;

/**
 * Stand-in for the ads SDK's banner size in dp (no ads service here).
 */
public final class g_2 {
    public final int width;
    public final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
