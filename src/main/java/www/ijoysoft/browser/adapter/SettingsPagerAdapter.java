/*
 * Hands a fixed list of views, built beforehand, to a ViewPager one page per item, adding each to
 * the pager and removing it again as the pager asks.
 */
package www.ijoysoft.browser.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of views already inflated, in list order.
 */
public class SettingsPagerAdapter extends PagerAdapter {
	private final List pages;

	public SettingsPagerAdapter(List pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the view itself, because instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every list item must be a View, or this cast throws.
		View page = (View) pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
