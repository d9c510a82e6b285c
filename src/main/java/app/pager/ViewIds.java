/*
 * Holds the three int constants that ViewPagerContainer passes to findViewById to locate its child
 * views.
 */
package app.pager;

public final class ViewIds {

    public static final int containerId = 2131296361;
    public static final int scrollViewId = 2131296362;
    public static final int viewPagerId = 2131296363;
}
