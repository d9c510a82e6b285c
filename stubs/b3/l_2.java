package b3;

/**
 * Stand-in for the ads SDK's load error (no ads service here): the stand-ins report "no fill".
 */
public class l_2 extends a_2 {
    public static final int NO_FILL = 3;

    public l_2() {
        super(NO_FILL, "No fill.");
    }
}
