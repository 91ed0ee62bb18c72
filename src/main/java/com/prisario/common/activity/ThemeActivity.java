/*
 * Lets the user choose a browser skin from three grids, and import a gallery image as a new skin.
 * The wallpaper grid lists the configured asset wallpapers followed by custom skins from
 * BrowserDatabase, built in a background task by loadSkinList; the default and color grids are
 * built at once from config names. Each selection writes a skin path and a type to ThemeManager,
 * then refreshAllHolders updates the selection marks. An import takes two requests, a pick (1100)
 * and then a crop (1101) into SKIN_DIR. gallerySkin carries the target path between them and
 * survives recreation through the saved state.
 */
package com.prisario.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;
import app.dialog.OptionDialog;
import app.dialog2.AppHelper;
import app.dialog2.PermissionDialogs;
import app.dialog3.DialogHelper;
import app.prefs.ViewHelper;
import app.database2.BrowserDatabase;

import com.prisario.browser.activity.base.WebBaseActivity;

import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import util.FileUtil;
import util.ToastUtils;

import config.FeatureFlags;

import ads.InterstitialAds;

public class ThemeActivity extends WebBaseActivity {
    /**
     * Chosen once, when the class loads: with scoped storage it sits under FileUtil's root
     * directory, otherwise under a fixed path on external storage. Imported files are named by
     * appending a timestamp to this prefix, so it must end with a separator.
     */
    public static final String SKIN_DIR = FeatureFlags.getInstance().useScopedStorage() ? FileUtil.getRootDir() + "Skin/" : Environment.getExternalStorageDirectory().getPath() + "/WebBrowser/CustomSkin/fast.explorer.web.browser/";
    private Toolbar toolbar;
    private RecyclerView wallpaperRecycler;
    private RecyclerView defaultRecycler;
    private RecyclerView colorRecycler;
    private ThemeAdapter wallpaperAdapter, defaultAdapter, colorAdapter;
    /**
     * Adapter position of the selected wallpaper, so it counts the adapter's header rows.
     */
    private int currentPosition;
    private OptionDialog itemMenu;
    private GridLayoutManager wallpaperLayoutManager;
    private GridLayoutManager defaultLayoutManager;
    private GridLayoutManager colorLayoutManager;
    /**
     * Output path given to the crop screen. It is kept in a field and in the saved state because
     * the crop result comes back in a later callback, possibly after recreation.
     */
    private String gallerySkin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // On a fresh start there is no bundle, and gallerySkin stays null until an image is
        // picked.
        if (savedInstanceState != null) {
            gallerySkin = savedInstanceState.getString("gallery_skin");
        }
        loadSkinList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("gallery_skin", gallerySkin);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        toolbar = findViewById(R.id.theme_tb);
        toolbar.setNavigationOnClickListener(v -> ThemeActivity.this.onBackPressed());
        View pickImageView = findViewById(R.id.pick_image);
        ViewHelper.linkViews(findViewById(R.id.app_wall_space), pickImageView);
        // Picking needs media read permission; without it only the permission request is started,
        // with request code 1.
        pickImageView.setOnClickListener(v -> {
            if (PermissionDialogs.hasMediaPermission(ThemeActivity.this, "image")) {
                AppHelper.pickImage(ThemeActivity.this, 1100);
            } else {
                PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
            }
        });

        wallpaperRecycler = findViewById(R.id.recycler_view);

        wallpaperLayoutManager = new GridLayoutManager(ThemeActivity.this, ThemeManager.getInstance().getConfig().getColumnCount());
        wallpaperRecycler.setLayoutManager(wallpaperLayoutManager);
        ViewHelper.addDividerDecoration(this, wallpaperRecycler);
        wallpaperAdapter = new ThemeAdapter(this);

        ViewHelper.resetBottomInset(wallpaperAdapter);
        ViewHelper.resetTopInset(wallpaperAdapter);

        wallpaperRecycler.setAdapter(wallpaperAdapter);

        wallpaperAdapter.setListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onItemClick(int code, View view, int position) {
                // Code 100 selects the wallpaper at that position; code 101 starts the same image
                // pick as the pick button. Other codes are ignored.
                switch (code) {
                    case 100:
                        ThemeManager.getInstance().setSkin(wallpaperAdapter.getWallpaper(position));
                        // The stored skin type is the index into the loaded list, not the adapter
                        // position, so header rows are not counted.
                        ThemeManager.getInstance().setSkinType(wallpaperAdapter.toDataPosition(position));
                        currentPosition = position;
                        refreshAllHolders();
                        break;
                    case 101:
                        if (PermissionDialogs.hasMediaPermission(ThemeActivity.this, "image")) {
                            AppHelper.pickImage(ThemeActivity.this, 1100);
                        } else {
                            PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(int code, View view, int position) {
                // Built-in wallpapers fill the first wallpaperNames.length entries of the list, so
                // only custom skins from the database get the menu. Example: with 4 built-in
                // names, data index 4 is the first custom skin to show it.
                if (code == 100 && wallpaperAdapter.toDataPosition(position) >= ThemeManager.getInstance().getConfig().wallpaperNames.length) {
                    showSkinMenu(position);
                }
            }
        });

        initDefaultList();
        initColorList();
    }

    private void loadSkinList() {
        // The list is put together in the background task and reaches the adapter only in
        // onResult.
        TaskRunner.with(this).background(new BackgroundTask<ThemeActivity, Void, Void, List<String>>() {
            @Override
            public List<String> doInBackground(ThemeActivity compatActivities, ProgressCallback<Void> callback, Void... params) {
                if (compatActivities != null) {
                    try {
                        List<String> skinList = new ArrayList<>();
                        // Built-in assets come first, each with the config path prefix, then
                        // custom skins in database order; the long-click check relies on this
                        // order.
                        for (String assetsName : ThemeManager.getInstance().getConfig().wallpaperNames) {
                            skinList.add(ThemeManager.getInstance().getConfig().pathPrefix + assetsName);
                        }
                        skinList.addAll(BrowserDatabase.getInstance().getCustomSkins());
                        return skinList;
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }).onResult(new TaskResultCallback<ThemeActivity, List<String>>() {
            @Override
            public void onResult(ThemeActivity compatActivities, List<String> results) {
                if (compatActivities == null) {
                    return;
                }
                if (results != null && results.size() != 0) {
                    wallpaperAdapter.setWallpapers(results);
                    // indexOf returns -1 when the current skin is not in the list; with a header
                    // count of 1 that gives position 0, so the grid scrolls to the top. A skin at
                    // list index 3 gives position 4.
                    currentPosition = results.indexOf(ThemeManager.getInstance().getSkin()) + wallpaperAdapter.getHeaderCount();
                    compatActivities.wallpaperAdapter.notifyDataSetChanged();
                    wallpaperRecycler.scrollToPosition(currentPosition);
                    // The other grids keep their items and only need their marks updated; the
                    // wallpaper grid was fully rebound just above.
                    refreshHolders(defaultRecycler);
                    refreshHolders(colorRecycler);
                }
            }
        }).execute();
    }

    private void refreshAllHolders() {
        refreshHolders(wallpaperRecycler);
        refreshHolders(defaultRecycler);
        refreshHolders(colorRecycler);
    }

    /**
     * Updates only the child views attached right now, without notifying the adapter. A null view
     * is allowed because the default and color grids may be missing from the layout.
     */
    private void refreshHolders(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        for (int position = 0, count = recyclerView.getChildCount(); position < count; position++) {
            View child = recyclerView.getChildAt(position);
            if (child == null) {
                continue;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof ThemeAdapter.ThemeViewHolder) {
                ((ThemeAdapter.ThemeViewHolder) holder).updateSelectState();
            }
        }
    }

    private void initColorList() {
        colorRecycler = findViewById(R.id.recycler_color);
        // Without a color grid in the layout, colorRecycler and colorLayoutManager stay null;
        // refreshHolders and onConfigurationChanged check for that.
        if (colorRecycler == null) {
            return;
        }
        colorLayoutManager = new GridLayoutManager(ThemeActivity.this, ThemeManager.getInstance().getConfig().getColumnCount());
        colorRecycler.setLayoutManager(colorLayoutManager);
        ViewHelper.addDividerDecoration(this, colorRecycler);
        colorAdapter = new ThemeAdapter(this);

        List<String> skinList = new ArrayList<>();

        for (String assetsName : ThemeManager.getInstance().getConfig().colorSkinNames) {
            skinList.add(ThemeManager.getInstance().getConfig().pathPrefix + assetsName);
        }
        colorAdapter.setWallpapers(skinList);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onItemClick(int code, View view, int position) {
                ThemeManager.getInstance().setSkin(colorAdapter.getWallpaper(position));
                ThemeManager.getInstance().setSkinType(999);
                refreshAllHolders();
            }

            @Override
            public void onItemLongClick(int code, View view, int position) {

            }
        });
    }

    private void initDefaultList() {
        defaultRecycler = findViewById(R.id.recycler_default);

        if (defaultRecycler == null) {
            return;
        }
        defaultLayoutManager = new GridLayoutManager(ThemeActivity.this, ThemeManager.getInstance().getConfig().getColumnCount());
        defaultRecycler.setLayoutManager(defaultLayoutManager);
        ViewHelper.addDividerDecoration(this, defaultRecycler);
        defaultAdapter = new ThemeAdapter(this);

        List<String> skinList = new ArrayList<>();
        for (String assetsName : ThemeManager.getInstance().getConfig().defaultSkinNames) {
            skinList.add(ThemeManager.getInstance().getConfig().pathPrefix + assetsName);
        }
        defaultAdapter.setWallpapers(skinList);
        defaultRecycler.setAdapter(defaultAdapter);
        defaultAdapter.setListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onItemClick(int code, View view, int position) {
                ThemeManager.getInstance().setSkin(defaultAdapter.getWallpaper(position));
                ThemeManager.getInstance().setSkinType(999);
                refreshAllHolders();
            }

            @Override
            public void onItemLongClick(int code, View view, int position) {

            }
        });

    }

    /**
     * A menu already on screen is dismissed first, so only one shows at a time; option indexes
     * follow the order of the string array.
     */
    private void showSkinMenu(final int position) {
        if (itemMenu != null && itemMenu.isShowing()) {
            itemMenu.dismiss();
        }

        itemMenu = new OptionDialog(ThemeActivity.this, new int[]{R.string.setting_wallpaper, R.string.delete});
        itemMenu.setListener(new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int option) {
                switch (option) {
                    case 0:
                        // Option 0 applies the long-pressed custom skin with type 999, the same as
                        // a default or color skin, without reloading the list.
                        ThemeManager.getInstance().setSkin(wallpaperAdapter.getWallpaper(position));
                        ThemeManager.getInstance().setSkinType(999);
                        refreshAllHolders();
                        break;
                    case 1:
                        BrowserDatabase.getInstance().deleteCustomSkin(wallpaperAdapter.getWallpaper(position));

                        // When the deleted skin is the current one, the config default skin and
                        // position take over, so the theme does not point at a removed entry.
                        if (wallpaperAdapter.getWallpaper(position).equals(ThemeManager.getInstance().getSkin())) {
                            ThemeManager.getInstance().setSkin(ThemeManager.getInstance().getConfig().defaultSkin);
                            ThemeManager.getInstance().setSkinType(ThemeManager.getInstance().getConfig().defaultPosition);
                        }
                        loadSkinList();
                        break;
                    default:
                        break;
                }
            }
        });
        itemMenu.show();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // The toolbar may still be null if applyTheme runs before initView assigns it.
        if (toolbar != null) ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3002) {
            DialogHelper.showDialog(this, PermissionDialogs.createPermissionDialogBuilder(this, 1));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3002) {
            AppHelper.pickImage(this, 1100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1100:
                // A null intent means nothing came back, for example when the picker was
                // cancelled.
                if (data == null) {
                    return;
                }
                Intent intent;
                // The picked content must resolve to a file path; if it does not, a toast is shown
                // and the crop step is skipped.
                if (TextUtils.isEmpty(AppHelper.getFilePathFromUri(this, data.getData()))) {
                    ToastUtils.showToast(this, R.string.skin_result_null);
                    return;
                }
                Bundle args = new Bundle();
                // Milliseconds since the epoch give each import a new file name, so earlier skins
                // are not overwritten.
                gallerySkin = SKIN_DIR + System.currentTimeMillis();
                File imgDir = new File(SKIN_DIR);
                // The folder is created on demand; if it neither exists nor can be made, the
                // import stops with no message.
                if (!imgDir.exists() && !imgDir.mkdirs()) {
                    return;
                }
                // The crop screen gets the picked Uri as its data and a file Uri for gallerySkin
                // as its output target.
                args.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(gallerySkin)));
                intent = new Intent(this, CropImageActivity.class);
                intent.putExtras(args);
                intent.setData(data.getData());

                startActivityForResult(intent, 1101);
                break;
            case 1101:
                // Only a successful crop registers the path; after a cancelled crop, nothing is
                // added to the database.
                if (resultCode == RESULT_OK) {
                    BrowserDatabase.getInstance().addCustomSkin(gallerySkin);

                    ThemeManager.getInstance().setSkin(gallerySkin);
                    ThemeManager.getInstance().setSkinType(999);

                    loadSkinList();
                }

                break;
            case 3003: {
                // Permission is checked again on return, and the pick starts only if it is now
                // held.
                if (PermissionDialogs.hasMediaPermission(this, "image")) {
                    AppHelper.pickImage(this, 1100);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // wallpaperLayoutManager is used without a null check, so initView must have run; the
        // other two managers may be null when their grids are missing.
        wallpaperLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getColumnCount());
        if (defaultLayoutManager != null) {
            defaultLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getColumnCount());
        }
        if (colorLayoutManager != null) {
            colorLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getColumnCount());
        }
        wallpaperAdapter.notifyDataSetChanged();
    }

}
