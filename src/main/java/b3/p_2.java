/*
 * Declares a final class holding a single public int constant named a.
 */
package b3;

public final class p_2 {

    public static final int a = 2131296606;
}
