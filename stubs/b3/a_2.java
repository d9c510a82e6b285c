package b3;

/**
 * Stand-in for the ads SDK's ad error (no ads service here).
 */
public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}
