/*
 * Checks ViewPagerContainer as inflated from pager_holder, where it is the first child of
 * android.R.id.content. While attached, it holds a ViewPager with a fixed id and is returned by
 * ContainerRegistry for its activity. It shows pages from any PagerAdapter given through
 * setAdapter. Removing it from its parent must take it out of the registry again.
 */
package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import jewish.bible.in.english.offline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerContainerTest {

    @Test
    public void inflatedContainerShowsItsPagesAndIsRegisteredWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.pager_holder);
        // Idling the main looper lets the attach callbacks run before the registry is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPagerContainer box = (ViewPagerContainer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(0x7f09006b, box.getViewPager().getId());
        assertSame(box, ContainerRegistry.getInstance(activity));

        // The adapter adds one TextView per position and returns that view as its key, so
        // isViewFromObject is a plain identity check.
        box.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("Page " + position);
                container.addView(page);
                return page;
            }
        });
        // ViewPager creates its pages while it is measured and laid out, so the box is given an
        // exact 480 by 800 before the first page is read.
        box.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 480, 800);
        assertEquals("Page 0", ((TextView) box.getViewPager().getChildAt(0)).getText().toString());

        ((ViewGroup) box.getParent()).removeView(box);
        // Once detached, the registry must return null for the activity instead of the removed
        // box.
        assertNull(ContainerRegistry.getInstance(activity));
    }
}
