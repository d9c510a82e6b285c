/*
 * Declares one public static final int constant, resourceId.
 */
package misc;

public final class MiscResIds {

    public static final int resourceId = 2131886173;
}
