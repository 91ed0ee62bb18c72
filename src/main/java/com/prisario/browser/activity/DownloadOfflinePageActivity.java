/*
 * Shows the download list and the offline page list as two swipeable tabs under a toolbar that can
 * flip to a selection bar. initView builds both fragments, binds the pager to the tab strip and
 * picks a starting page from intent extras. Page changes and selection changes both call
 * updateMoreButton, so the overflow button is visible exactly when the current list has items. The
 * overflow popup either puts the current fragment into selection mode or opens a sort dialog whose
 * choice is saved in AppPrefs under a separate key for each list. Back presses go to the current
 * fragment first and reach the activity only if the fragment does not handle them.
 */
package com.prisario.browser.activity;

import app.adapter.TabPagerAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.CustomViewPager;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.DensityUtils;
import j9.TintUtils;

import m7.PopupListDialog;

import ads.InterstitialAds;

import t7.SortDialog;

import app.prefs.AppPrefs;
import v7.TabLayoutUtil;

import app.bookmark.DownloadFragment;
import app.bookmark.OfflineFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts two pages: the download list at index 0 and the offline page list at index 1. Several
 * methods cast any fragment that is not a DownloadFragment to OfflineFragment, so the
 * adapter must only ever hold these two types.
 */
public class DownloadOfflinePageActivity extends WebBaseActivity
		implements View.OnClickListener, PopupListDialog.OnItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Child 0 is the normal toolbar and child 1 is the selection toolbar, as chosen in
	 * setSelectMode.
	 */
	private ViewFlipper toolbarFlipper;
	private TextView selectCountText;
	private ImageView moreButton;
	private TabLayout tabLayout;
	private CustomViewPager pager;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Titles are kept in the same order as the fragments, so index 0 is the download title and
	 * index 1 the offline title.
	 */
	private List<String> pageTitles = new ArrayList<>();

	/**
	 * onClick marks the last entry as checked only when it is sort_by, so keeping sort_by last
	 * keeps it ticked in the popup.
	 */
	private int[] getSortOptions() {
		return new int[] { R.string.select, R.string.sort_by };
	}

	// Maps the stored sort key to its position in the sort dialog.
	private int getSortIndex(String key) {
		// The returned index follows the label order built in onPopupItemClick: name 0, size 1,
		// most recent 2, type 3. For example, a stored "totalSize" returns 1, which preselects the
		// size label.
		String sort = AppPrefs.getInstance().getString(key, "date");
		if ("date".equals(sort)) {
			return 2;
		} else if ("fileName".equals(sort)) {
			return 0;
		} else if ("totalSize".equals(sort)) {
			return 1;
		} else if ("type".equals(sort)) {
			return 3;
		}
		// A missing or unrecognised value falls back to the same index as "date".
		return 2;
	}

	private void showDownloadPage() {
		pager.setCurrentItem(0, false);
	}

	private void showPage(int index) {
		pager.setCurrentItem(index, false);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		boolean hasDownloadTag = false;
		InterstitialAds.setEnabled(true);
		findViewById(R.id.select_close).setOnClickListener(this);
		findViewById(R.id.toolbar_back).setOnClickListener(this);
		moreButton = findViewById(R.id.toolbar_more);
		moreButton.setOnClickListener(this);
		selectCountText = findViewById(R.id.select_count);
		toolbarFlipper = findViewById(R.id.download_toolbar_flipper);
		tabLayout = findViewById(R.id.tabs);
		pager = findViewById(R.id.pager);

		Intent intent = getIntent();
		String downloadTag = null;
		if (intent != null) {
			downloadTag = getIntent().getStringExtra("download_progress_tag");
			hasDownloadTag = !TextUtils.isEmpty(downloadTag) || intent.getBooleanExtra("key_show_download", false);
		}

		List<Fragment> fragments = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putString("download_progress_tag", downloadTag);
		DownloadFragment fragment = new DownloadFragment();
		fragment.setArguments(bundle);
		fragments.add(fragment);
		fragments.add(new OfflineFragment());

		// Clearing first means a repeated initView does not append a second pair of titles.
		pageTitles.clear();
		pageTitles.add(getResources().getString(R.string.download));
		pageTitles.add(getResources().getString(R.string.offline_page));
		// The adapter pairs fragments and titles by position, which fixes download at 0 and
		// offline at 1 for every lookup by index below.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, pageTitles);
		pager.setAdapter(pagerAdapter);

		if (intent != null) {
			int pageIndex = intent.getIntExtra("page_index", 0);
			if (hasDownloadTag) {
				// A download tag or the key_show_download flag takes precedence over page_index.
				// With a tag and page_index 1, the download page still opens. The switch is
				// posted, so it runs on a later pass of the message loop after initView returns.
				pager.post(this::showDownloadPage);
			} else if (pageIndex != 0) {
				pager.post(() -> showPage(pageIndex));
			}
		}

		// The listener is added after the adapter is set; every later page change then refreshes
		// the overflow button through onPageSelected.
		pager.addOnPageChangeListener(this);
		tabLayout.setupWithViewPager(pager);
	}

	@Override
	public void updateSystemBars() {
		super.updateSystemBars();
		int color = ThemeManager.getInstance().isNightMode() ? Color.WHITE : Color.BLACK;
		// ANDing with 0x80FFFFFF keeps the RGB bits and sets alpha to 0x80. White becomes
		// 0x80FFFFFF and black becomes 0x80000000, a half-transparent copy of the main color.
		ThemeManager.getInstance().setTabColors(tabLayout, color, color & 0x80FFFFFF);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_download_offlinepage;
	}

	public void setSelectMode(boolean selectMode) {
		// Swiping is locked while selecting, so the page cannot change under an active selection.
		// The overflow button is then refreshed for the current page.
		toolbarFlipper.setDisplayedChild(selectMode ? 1 : 0);
		pager.setCanScroll(!selectMode);
		updateMoreButton();
	}

	public void setPagerScrollable(boolean disableScroll) {
		// The flag is inverted: passing true disables swiping.
		pager.setCanScroll(!disableScroll);
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void updateMoreButton() {
		Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
		boolean isEmpty;
		if (fragment instanceof DownloadFragment) {
			isEmpty = ((DownloadFragment) fragment).getItemCount() <= 0;
		} else {
			isEmpty = ((OfflineFragment) fragment).getItemCount() <= 0;
		}
		boolean hasItems = !isEmpty;
		// INVISIBLE rather than GONE keeps the button's space in the toolbar, so the layout does
		// not shift when a list empties.
		moreButton.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);
	}

	public void updateSelectCount(int count) {
		selectCountText.setText(String.format(getString(R.string.selected_items), count));
	}

	@Override
	public void onBackPressed() {
		// The fragment is looked up by the tag built from the pager id and current position. If
		// nothing is found, neither instanceof check passes and the activity handles the back
		// press itself.
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), pager.getCurrentItem()));
		// Each fragment's onBackPressed returns true when it consumed the press. The activity's
		// default back runs only when neither fragment does.
		if (!(fragment instanceof OfflineFragment) || !((OfflineFragment) fragment).onBackPressed()) {
			if (!(fragment instanceof DownloadFragment) || !((DownloadFragment) fragment).onBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_close || id == R.id.toolbar_back) {
			// Both the close button and the back button go through onBackPressed, so the open
			// fragment gets the first chance to consume the press.
			onBackPressed();
		} else if (id == R.id.toolbar_more) {
			int[] options = getSortOptions();
			PopupListDialog popup = new PopupListDialog(this, options, true);
			popup.setOnItemClickListener(this);
			// With the options {select, sort_by}, this condition holds and the checked array
			// becomes {false, true}.
			if (options[options.length - 1] == R.string.sort_by) {
				boolean[] checked = new boolean[options.length];
				Arrays.fill(checked, false);
				checked[options.length - 1] = true;
				popup.setCheckedItems(checked);
			}
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// The popup is anchored top-end, with a y offset equal to the button's top on screen
			// plus its height. For example, a top of 80 px and a height of 56 px gives 136 px, so
			// it opens just below the button.
			popup.show(v, Gravity.TOP | Gravity.END, 0, location[1] + v.getHeight());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateMoreButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		TabLayoutUtil.refresh(tabLayout);
	}

	@Override
	public void onPopupItemClick(int itemId, int position) {
		if (itemId == R.string.select) {
			Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
			if (fragment instanceof DownloadFragment) {
				((DownloadFragment) fragment).enterEditMode(null);
			} else {
				((OfflineFragment) fragment).enterSelectMode(null);
			}
		} else if (itemId == R.string.sort_by) {
			Fragment fragment = pagerAdapter.getItem(pager.getCurrentItem());
			int sortIndex;
			List<Integer> sortLabels;
			SortDialog sortDialog;
			if (fragment instanceof DownloadFragment) {
				DownloadFragment downloadListFragment = (DownloadFragment) fragment;
				// The sort dialog opens only for a non-empty list; on an empty list, choosing Sort
				// does nothing.
				if (downloadListFragment.getListAdapter().getItemCount() > 0) {
					sortIndex = getSortIndex("prisario_download_sort_by");
					sortLabels = new ArrayList<>();
					sortLabels.add(R.string.name);
					sortLabels.add(R.string.size);
					sortLabels.add(R.string.download_sort_most_recent);
					sortLabels.add(R.string.type);
					// Positions match the label order above. Name sorting uses loadSortedFiles,
					// type uses loadFilesByType, and size and date pass their key to loadFiles.
					// The chosen key is saved after the reload is started.
					sortDialog = new SortDialog(this, new SortDialog.SortListener() {
						@Override
						public void onSortSelected(int position) {
							if (position == 0) {
								downloadListFragment.loadSortedFiles(true, "fileName");
								AppPrefs.getInstance().putString("prisario_download_sort_by", "fileName");
							} else if (position == 1) {
								downloadListFragment.loadFiles("totalSize");
								AppPrefs.getInstance().putString("prisario_download_sort_by", "totalSize");
							} else if (position == 2) {
								downloadListFragment.loadFiles("date");
								AppPrefs.getInstance().putString("prisario_download_sort_by", "date");
							} else if (position == 3) {
								downloadListFragment.loadFilesByType();
								AppPrefs.getInstance().putString("prisario_download_sort_by", "type");
							}
						}
					}, DensityUtils.dp2px(this, 196.0f), sortIndex, sortLabels);
					sortDialog.show(moreButton, 53);
				}
			} else {
				OfflineFragment offlineListFragment = (OfflineFragment) fragment;
				if (offlineListFragment.getItemCount() > 0) {
					sortIndex = getSortIndex("prisario_offline_web_sort_by");
					// The offline list offers only name, size and most recent, so its positions
					// are 0 to 2.
					sortLabels = new ArrayList<>();
					sortLabels.add(R.string.name);
					sortLabels.add(R.string.size);
					sortLabels.add(R.string.download_sort_most_recent);
					sortDialog = new SortDialog(this, new SortDialog.SortListener() {
						@Override
						public void onSortSelected(int position) {
							if (position == 0) {
								AppPrefs.getInstance().putString("prisario_offline_web_sort_by", "fileName");
							} else if (position == 1) {
								AppPrefs.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
							} else if (position == 2) {
								AppPrefs.getInstance().putString("prisario_offline_web_sort_by", "date");
							}
							// reloadFiles runs after the key is written, including for a position
							// outside 0 to 2, where nothing is written.
							offlineListFragment.reloadFiles();
						}
					}, DensityUtils.dp2px(this, 196.0f), sortIndex, sortLabels);
					sortDialog.show(moreButton, 53);
				}
			}
		}
	}
}
