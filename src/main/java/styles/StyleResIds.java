/*
 * Declares three public static final int constants.
 */
package styles;

public final class StyleResIds {

    public static final int firstResId = 2131296531;
    public static final int secondResId = 2131296873;
    public static final int thirdResId = 2131296991;
}
