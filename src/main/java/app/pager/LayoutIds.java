/*
 * Holds one int constant, which ViewPagerContainer passes to the inflater as the layout it adds to
 * itself.
 */
package app.pager;

public final class LayoutIds {

    public static final int layoutId = 2131492933;
}
