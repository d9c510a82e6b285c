package app.pager;

/**
 * Configuration handed to a ViewPagerContainer through setConfigurator.
 */
public interface ViewPagerConfigurator {
}
