/*
 * Lets the user pick a wallpaper for the current theme from a grid of thumbnails, two columns in
 * portrait and three in landscape. The adapter reads the wallpaper list from ThemeManager on every
 * call and keeps no copy. A tap stores the tapped position as the theme index, and
 * notifyDataSetChanged redraws the grid so the selection marker moves. Thumbnails load through
 * Glide from the theme's wallpaper directory joined with each file name.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import theme.ThemeManager;

import util.DisplayUtils;

import fast.explorer.web.browser.R;

public class ActivityTheme extends ActivityBase implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private GridView gridView;

    private ThemeAdapter themeAdapter;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.theme_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gridView = findViewById(R.id.theme_grid);
        // The same column rule is applied again in onConfigurationChanged, so a rotation that does
        // not recreate the activity keeps it.
        gridView.setNumColumns(DisplayUtils.isLandscape(this) ? 3 : 2);

        themeAdapter = new ThemeAdapter(getLayoutInflater());
        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(this);

        updateActionBarHeight();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().registerView(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridView != null) {
            // The null check covers a configuration change that arrives before initViews has run.
            gridView.setNumColumns(DisplayUtils.isLandscape(this) ? 3 : 2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as the theme index, so the order of the wallpapers
        // array decides which index each cell sets.
        ThemeManager.getInstance().setThemeIndex(position);
        themeAdapter.notifyDataSetChanged();
    }

    private class ThemeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ThemeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Count and items come from whichever theme is current at call time, so a theme change
            // shows its wallpapers after the next refresh of the grid.
            return ThemeManager.getInstance().getCurrentTheme().wallpapers.length;
        }

        @Override
        public Object getItem(int position) {
            return ThemeManager.getInstance().getCurrentTheme().wallpapers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored as the cell's tag, so the child views are looked up only
            // once per inflated cell.
            ThemeViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_theme, null);
                holder = new ThemeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ThemeViewHolder) convertView.getTag();
            }
            // The directory string is joined straight to the file name, so any separator between
            // them has to come from wallpaperDir itself.
            String path = ThemeManager.getInstance().getCurrentTheme().wallpaperDir + ThemeManager.getInstance().getCurrentTheme().wallpapers[position];
            // The bundled default wallpaper shows both while loading and when loading fails;
            // dontAnimate avoids a fade each time a recycled cell is rebound.
            Glide.with(ActivityTheme.this).load(path)
                    .placeholder(R.drawable.prisario_wallpaper)
                    .error(R.drawable.prisario_wallpaper)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.wallpaper);

            // Visibility is set on every bind, which clears the marker from a recycled cell that
            // was previously showing the selected wallpaper.
            boolean selected = ThemeManager.getInstance().getThemeIndex() == position;
            holder.selectIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private class ThemeViewHolder {
        private AppCompatImageView wallpaper;
        private View selectIndicator;

        public ThemeViewHolder(View v) {
            wallpaper = v.findViewById(R.id.wallpaper);
            selectIndicator = v.findViewById(R.id.item_select);
        }
    }
}
