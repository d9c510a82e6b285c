/*
 * Declares one public static final int constant, drawableId.
 */
package drawables;

public final class DrawableIds {

    public static final int drawableId = 2131230960;
}
