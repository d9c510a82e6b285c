/*
 * A FrameLayout that fills itself from a layout once inflated, then keeps handles to the
 * ViewPager, HorizontalScrollView and ViewGroup found in it. While attached to a window it
 * registers itself in ContainerRegistry under its Context. It also holds an optional
 * ViewPagerConfigurator, which this class only stores and returns.
 */
package app.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

public class ViewPagerContainer extends FrameLayout {
    protected ViewPager viewPager;
    protected HorizontalScrollView scrollView;
    protected ViewGroup container;
    /**
     * Set only through setConfigurator; it stays null until a caller sets it.
     */
    private ViewPagerConfigurator configurator;

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registering here replaces any container already stored for the same Context, so the most
     * recently attached one wins.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ContainerRegistry.register(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the entry only while it is this container, so one that has since replaced it
        // stays registered.
        if (ContainerRegistry.getInstance(getContext()) == this) {
            ContainerRegistry.unregister(getContext());
        }
    }

    /**
     * The three lookups depend on the addView just before them; without that step they would find
     * nothing and the fields would stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates with attachToRoot false and then adds the view once, so this FrameLayout
        // becomes the parent of the inflated root.
        addView(LayoutInflater.from(getContext()).inflate(LayoutIds.layoutId, this, false));
        this.viewPager = findViewById(ViewIds.viewPagerId);
        this.scrollView = findViewById(ViewIds.scrollViewId);
        this.container = findViewById(ViewIds.containerId);
        container.getLayoutParams();
    }

    public ViewPagerConfigurator getConfigurator() {
        return configurator;
    }

    /**
     * Relies on onFinishInflate having run first, because viewPager is null until then and this
     * call would throw.
     */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setConfigurator(ViewPagerConfigurator configurator) {
        this.configurator = configurator;
    }
}
