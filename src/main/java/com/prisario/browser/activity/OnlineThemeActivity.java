/*
 * Presents theme choices: a grid of the built-in group's themes, plus a tab bar whose pages hold
 * one fragment per other theme group, with a separate page for custom themes. initView sets up the
 * views and asks the OnlineThemeLoader for the groups, and onThemeGroupsLoaded fills the grid,
 * builds the pager and picks the starting page. currentTheme, refreshed by updateSystemBars and
 * onThemeChanged, decides which grid item shows as selected. Tapping a grid item opens
 * ActivityThemeSelect with the combined list from getAllThemes, and on pause the current page's
 * theme id is saved to AppPrefs.
 */
package com.prisario.browser.activity;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.theme.WebDefaultTheme;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import decoration.SpacingItemDecoration;

import fast.explorer.web.browser.R;

import com.android.theme.ApiResult;

import theme.ThemeManager;

import com.android.theme.ThemeGroup;

import util.DensityUtils;
import app.util.ListUtils;
import j9.TintUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l3.OnlineThemeLoader;

import image.ImageLoader;

import app.base.DataRefresher;

import app.prefs.AppPrefs;
import v7.BrowserSettingUtils;

import x6.CustomThemeFragment;
import x6.ThemeFragment;

public class OnlineThemeActivity extends WebBaseActivity {
  private ViewPager viewPager;
  private RecyclerView colorRecyclerView;
  private ThemeAdapter themeAdapter;
  private TabLayout tabLayout;
  /**
   * Null until the loader delivers groups; addCustomTheme, removeCustomTheme, getAllThemes and
   * onPause all check for that.
   */
  private List<ThemeGroup> themeGroups;
  private ThemePagerAdapter pagerAdapter;
  /**
   * The applied theme as last read from ThemeManager; grid selection and getAllThemes compare
   * against it.
   */
  private WebDefaultTheme currentTheme;
  private Toolbar toolbar;

  private void onNavigationClick(View view) {
    this.onBackPressed();
  }

  /**
   * Only a status of 1 is handled; any other result leaves the grid and the pager as they were.
   */
  private void onThemeGroupsLoaded(boolean stayOnBuiltIn, ApiResult result) {
    if (result.getStatus() == 1) {
      // back becomes the index of the last group whose theme id equals the saved id: with saved id
      // 7 and group ids 2, 7, 9 it is 1. When stayOnBuiltIn is true and the applied theme is
      // custom, no group matches and back stays 0.
      int back = 0;
      this.themeGroups = (List<ThemeGroup>) result.getData();
      List<String> targets = new ArrayList<>(this.themeGroups.size());
      List<DataRefresher> fragments = new ArrayList<>(this.themeGroups.size());
      int targetId = AppPrefs.getInstance().getSelectedThemeId();
      WebDefaultTheme themeManager = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
      int i = 0;
      while (i < themeGroups.size()) {
        ThemeGroup themeGroup = this.themeGroups.get(i);
        // The built-in group feeds the colour grid rather than a tab, so fragments and targets
        // (the tab titles) grow only for the other groups.
        if (themeGroup.isBuiltIn()) {
          this.themeAdapter.setThemes(themeGroup.getThemes());
        } else if (themeGroup.isCustom()) {
          fragments.add(CustomThemeFragment.create());
          targets.add(this.getResources().getString(R.string.custom));
        } else {
          fragments.add(ThemeFragment.create(themeGroup));
          targets.add(this.getResources().getString(BrowserSettingUtils.getThemeGroupNameRes(themeGroup.getNameKey())));
        }
        if ((stayOnBuiltIn && themeManager.isCustomTheme()) || themeGroup.getThemeId() != targetId) {
          ++i;
          continue;
        }
        back = i;
        ++i;
      }
      // The pager's adapter is replaced on every load.
      this.pagerAdapter = new ThemePagerAdapter(this.getSupportFragmentManager(), fragments, targets);
      this.viewPager.setAdapter(this.pagerAdapter);
      this.viewPager.setCurrentItem(back);
    }
  }

  /**
   * The callback runs later with the loader's result; stayOnBuiltIn is only forwarded to
   * onThemeGroupsLoaded.
   */
  private void loadThemeGroups(boolean stayOnBuiltIn) {
    ((OnlineThemeLoader) ThemeManager.getInstance().getThemeLoader())
        .load(this, false, result -> onThemeGroupsLoaded(stayOnBuiltIn, result));
  }

  @Override
  protected void initView(Bundle bundle) {
    this.toolbar = this.findViewById(R.id.toolbar);
    this.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    this.tabLayout = this.findViewById(R.id.tab_layout);
    this.viewPager = this.findViewById(R.id.view_pager);
    this.tabLayout.setupWithViewPager(this.viewPager);
    this.colorRecyclerView = this.findViewById(R.id.color_recycler_view);
    // Five colour columns in portrait, ten in landscape; onConfigurationChanged keeps this in
    // step.
    int spanCount = isLandscape ? 10 : 5;
    this.colorRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    this.colorRecyclerView
        .addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 8.0f)));
    this.themeAdapter = new ThemeAdapter();
    this.colorRecyclerView.setAdapter(this.themeAdapter);
    this.loadThemeGroups(false);
  }

  @Override
  public void updateSystemBars() {
    super.updateSystemBars();
    this.currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
    ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    ThemeManager.getInstance().applyTabLayout(this.tabLayout);
  }

  /**
   * Inserts at the front of the first custom group's list, so a newly added theme is listed first;
   * nothing happens if the groups are not loaded or none is custom.
   */
  public void addCustomTheme(WebDefaultTheme theme) {
    if (this.themeGroups != null){
      Iterator<ThemeGroup> iterator = this.themeGroups.iterator();

      ThemeGroup group;
      do {
        if (!iterator.hasNext())
          return;
        group = iterator.next();
      } while (!group.isCustom());

      group.getThemes().add(0, theme);
    }
  }

  @Override
  public void onThemeChanged() {
    super.onThemeChanged();
    this.currentTheme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
    // The "updateState" payload makes each bound item only refresh its selection view instead of
    // loading its thumbnail again.
    if (this.themeAdapter != null) {
      this.themeAdapter.notifyItemRangeChanged(0, this.themeAdapter.getItemCount(),
              "updateState");
    }
  }

  /**
   * Gathers themes from the built-in, custom and favorite groups in group order and leaves other
   * groups out. The first entry equal to the applied theme takes its theme color, so the list
   * handed to the selection screen carries the color in use. Returns null before the groups load.
   */
  public List<WebDefaultTheme> getAllThemes() {
    if (this.themeGroups == null) {
      return null;
    }
    List<WebDefaultTheme> allThemes = new ArrayList();
    for (ThemeGroup themeGroup : this.themeGroups) {
      if (themeGroup.isBuiltIn() || themeGroup.isCustom() || themeGroup.isFavorite()) {
        allThemes.addAll(themeGroup.getThemes());
      }
    }
    if (this.currentTheme != null) {
      for (WebDefaultTheme WebDefaultTheme : allThemes) {
        if (WebDefaultTheme.equals(this.currentTheme)) {
          WebDefaultTheme.setThemeColor(this.currentTheme.getThemeColor());
          break;
        }
      }
    }
    return allThemes;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_online_theme;
  }

  /**
   * Looks up the current page by the tag FragmentPagerAdapter gave it. Before the groups load,
   * pagerAdapter is null; that exception is caught and null is returned.
   */
  public DataRefresher getCurrentFragment() {
    try {
      return (DataRefresher) this.getSupportFragmentManager()
          .findFragmentByTag(this.pagerAdapter.getFragmentTag(this.viewPager.getId(), this.viewPager.getCurrentItem()));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Only a custom-theme page receives the theme; on any other page, or with no page, the call does
   * nothing.
   */
  public void applyThemeToFragment(WebDefaultTheme theme) {
    DataRefresher currentFragment = this.getCurrentFragment();
    if (currentFragment instanceof CustomThemeFragment) {
      CustomThemeFragment CustomThemeFragment = (CustomThemeFragment) currentFragment;
      CustomThemeFragment.applyTheme(theme);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    int spanCount = isLandscape ? 10 : 5;
    GridLayoutManager gridLayoutManager = (GridLayoutManager) this.colorRecyclerView
        .getLayoutManager();
    // The layout manager is replaced only when the column count differs; for example, rotating
    // from portrait to landscape moves from 5 columns to 10.
    if (gridLayoutManager == null || gridLayoutManager.getSpanCount() != spanCount) {
      this.colorRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    }
  }

  @Override
  protected void onDestroy() {
    ((OnlineThemeLoader) ThemeManager.getInstance().getThemeLoader()).unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (this.themeGroups != null) {
      // Saves the theme id of the group at the pager's current index, which onThemeGroupsLoaded
      // later matches to choose the opening page.
      int themeId = this.themeGroups.get(this.viewPager.getCurrentItem()).getThemeId();
      AppPrefs.getInstance().setSelectedThemeId(themeId);
    }
  }

  /**
   * Removes the theme by equality from the first custom group; with no such group, or a theme not
   * in its list, nothing changes.
   */
  public void removeCustomTheme(WebDefaultTheme theme) {
    if (this.themeGroups != null){
      Iterator<ThemeGroup> iterator = this.themeGroups.iterator();

      ThemeGroup themeGroup;
      do {
        if (!iterator.hasNext())
          return;
        themeGroup = iterator.next();
      } while (!themeGroup.isCustom());

      themeGroup.getThemes().remove(theme);
    }
  }

  private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    List<WebDefaultTheme> themes;

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
      holder.bind(this.themes.get(position));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position, List<Object> payloads) {
      // A payload-only rebind touches just the selection state; any other change falls back to the
      // full bind.
      if (payloads.contains("updateState")) {
        holder.updateSelection();
      } else {
        super.onBindViewHolder(holder, position, payloads);
      }
    }

    @Override
    public int getItemCount() {
      // Counts through ListUtils.getSize because themes stays unset until setThemes is called.
      return ListUtils.getSize(this.themes);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new ThemeViewHolder(OnlineThemeActivity.this.getLayoutInflater()
          .inflate(R.layout.color_theme_item, viewGroup, false));
    }

    /**
     * Keeps the group's own list, so later changes to that list show in the grid after the next
     * notify; the whole grid is redrawn.
     */
    public void setThemes(List<WebDefaultTheme> list) {
      this.themes = list;
      this.notifyDataSetChanged();
    }

    public ThemeAdapter() {
    }
  }

  private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView thumbView;
    private final ImageView selectedView;
    private WebDefaultTheme theme;

    public ThemeViewHolder(View itemView) {
      super(itemView);
      this.thumbView = itemView.findViewById(R.id.color_theme_view);
      this.selectedView = itemView.findViewById(R.id.color_theme_selected_view);
      itemView.setOnClickListener(this);
    }

    public void bind(WebDefaultTheme WebDefaultTheme) {
      this.theme = WebDefaultTheme;
      // Wallpaper themes show a thumbnail from the app assets, named thumb_ plus the wallpaper
      // name; others show a flat swatch of their preview color.
      if (WebDefaultTheme.hasWallpaper()) {
        ImageLoader.load(this.thumbView,
                "file:///android_asset/skin/wallpaper/thumb_" + WebDefaultTheme.getWallpaperName());
      } else {
        this.thumbView.setImageDrawable(new ColorDrawable(WebDefaultTheme.getPreviewColor()));
      }
      this.updateSelection();
    }

    /**
     * Selection is decided by equality with currentTheme: selectedView's visibility follows that
     * test, and the view is tinted with currentTheme's color.
     */
    public void updateSelection() {
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(1);
      gradientDrawable.setStroke(DensityUtils.dp2px(OnlineThemeActivity.this, 1.0f),
          currentTheme.equals(this.theme)
              ? currentTheme.getThemeColor() : 0x33ffffff);
      TintUtils.setGone(this.selectedView, !currentTheme.equals(this.theme));
      ImageViewCompat.setImageTintList(this.selectedView, ColorStateList.valueOf(currentTheme.getThemeColor()));
    }

    @Override
    public void onClick(View view) {
      // Passes a theme made by copy with the tapped theme's type, together with the combined list
      // from getAllThemes.
      WebDefaultTheme tmp = this.theme.copy(this.theme.getType());
      List<WebDefaultTheme> themes = OnlineThemeActivity.this.getAllThemes();
      ActivityThemeSelect.start(OnlineThemeActivity.this, themes, tmp);
    }
  }

  public class ThemePagerAdapter extends FragmentPagerAdapter {
    private List<DataRefresher> fragments;
    private List<String> titles;

    public ThemePagerAdapter(FragmentManager fragmentManager, List<DataRefresher> list, List<String> list2) {
      super(fragmentManager);
      this.titles = list2;
      this.fragments = list;
    }

    @Override
    public int getCount() {
      if (this.fragments == null) {
        return 0;
      }
      return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Without titles, each page falls back to its fragment's class name.
      if (this.titles == null) {
        return this.fragments.get(position).getClass().getSimpleName();
      }
      return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
      return this.fragments.get(position);
    }

    // Matches the tag FragmentPagerAdapter gives to the fragments it adds.
    public String getFragmentTag(int viewId, int position) {
      return "android:switcher:" + viewId + ":" + getItemId(position);
    }
  }
}
