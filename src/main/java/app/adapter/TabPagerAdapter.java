/*
 * Supplies a ViewPager with fragments and page titles held in its own lists, copied from whatever
 * the caller passes. Only the current fragment is resumed, and because every item reports
 * POSITION_NONE, notifyDataSetChanged makes the pager drop and rebuild all pages. Titles are
 * optional: with none set, a page is titled with its fragment's class name.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.ListUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments, List<String> titles) {
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        setFragments(fragments, false);
        setTitles(titles, false);
    }

    public void setTitles(List<String> titles, boolean notifyDataSetChanged) {
        this.titles.clear();
        // A null or empty list leaves the titles empty, which switches getPageTitle to class
        // names.
        if (ListUtils.getSize(titles) > 0) {
            this.titles.addAll(titles);
        }
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(fragments);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to rebuild pages after setFragments or
        // setTitles notifies.
        return POSITION_NONE;
    }

    /**
     * get fragment title, or the fragment's class name when there are no titles
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (ListUtils.getSize(titles) == 0) {
            return fragments.get(position).getClass().getSimpleName();
        }
        // Once titles are set there must be at least one per fragment, since titles are indexed by
        // the fragment position.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Builds the tag fragments are registered under, first through the superclass's private
     * makeFragmentName by reflection; if lookup or call throws, it builds the string itself, e.g.
     * position 2 and id 7 give "android:switcher:2:7".
     */
    public String fragmentTag(int position, long id) {
        try {
            Method method = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", new Class[]{Integer.class, Long.class});
            method.setAccessible(true);
            return (String) method.invoke(FragmentPagerAdapter.class, new Object[]{position, id});
        } catch (Exception e) {
            return "android:switcher:" + position + ":" + id;
        }
    }

    /**
     * update fragments, call notifyDataSetChanged when asked to
     */
    public void setFragments(List<? extends Fragment> fragments, boolean notifyDataSetChanged) {
        this.fragments.clear();
        // A null or empty list leaves the pager with no pages; otherwise the entries are copied,
        // so later changes to the caller's list are not seen.
        if (ListUtils.getSize(fragments) > 0) {
            this.fragments.addAll(fragments);
        }
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

}
