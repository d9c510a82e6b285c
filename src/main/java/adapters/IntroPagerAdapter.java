/*
 * Feeds a pager with intro pages: the list of page types decides both how many pages exist and
 * which IntroFragment each position gets.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.intro.IntroFragment;

/**
 * Intro pager: one IntroFragment for each page type, in order.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept as given, not copied. getCount and getItem both read it, so positions run from 0 to its
     * size minus one.
     */
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager manager, int behavior, List<Integer> pageTypes) {
        super(manager, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // The total count goes along with each type. For example, position 1 of a three-type list
        // creates the fragment for the second type with a count of 3.
        return IntroFragment.create(pageTypes.get(position), pageTypes.size());
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
}
