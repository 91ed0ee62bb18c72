/*
 * Lets the user choose a home-page skin from up to three grids: a main grid of built-in skins
 * followed by user-added custom skins, plus optional default and color grids when the layout
 * contains them. Every pick writes the skin path and index to the ThemeManager singleton, then
 * refreshes the selection marks in each adapter. A custom skin starts as a picked image, which
 * CropImageActivity crops into a file under skinDirectory. On success the file is registered with
 * HomePageManager, and the main list is rebuilt on a background thread and applied on the main
 * thread. Images come from a GetContent launcher when both device and target SDK are 33 or higher;
 * otherwise they come through a media-permission check and ImagePicker with request code 1100.
 */
package com.prisario.browser.activity;

import adapter.SkinAdapter;
import com.prisario.common.activity.CropImageActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;

import theme.ThemeManager;

import util.AppContext;
import util.AppHandler;
import util.FileUtil;
import app.util.ListUtils;
import util.ToastUtils;

import manager.HomePageManager;

import dialog.OptionsDialog;

import app.dialog3.DialogHelper;

import ads.InterstitialAds;

import executor.BackgroundExecutor;

import config.FeatureFlags;

import tools.ImagePicker;
import app.dialog2.PermissionDialogs;
import tools.RecyclerViewHelper;

import task.ActivityTask;

import z2.AppWallConfig;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends WebBaseActivity {



    /**
     * Main grid. Its adapter puts getHeaderCount() header items ahead of the skin paths, so
     * adapter positions and list indexes differ by that count.
     */
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SkinAdapter skinAdapter;

    /**
     * These three fields stay null when the layout has no recycler_default view; the color fields
     * below behave the same way for recycler_color.
     */
    private RecyclerView defaultRecyclerView;
    private GridLayoutManager defaultLayoutManager;
    private SkinAdapter defaultAdapter;

    private RecyclerView colorRecyclerView;
    private GridLayoutManager colorLayoutManager;
    private SkinAdapter colorAdapter;



    /**
     * Adapter position of the active skin in the main grid, header offset included; set from a
     * click or recomputed after each list load.
     */
    private int selectedPosition;
    /**
     * Stays null unless the API-33 condition in initView holds; launchImagePicker uses that null
     * to fall back to the older picker path.
     */
    private ActivityResultLauncher<String> pickImageLauncher;
    /**
     * Crop target shared between starting a crop and handling its 1101 result; each new crop
     * overwrites it.
     */
    private String cropOutputPath;

    /**
     * Static, so it is computed once when the class loads. Both variants end in "/" so a bare file
     * name can be appended.
     */
    public static String skinDirectory = FeatureFlags.getInstance().useScopedStorage()
            ? FileUtil.getRootDir() + "Skin/"
            : Environment.getExternalStorageDirectory().getPath() + "/WebBrowser/CustomSkin/fast.explorer.web.browser/";

    private Toolbar toolbar;








    /**
     * The app wall counts as enabled only when AppWallConfig reports it both enabled and ready.
     */
    @Override
    public boolean isAppWallEnabled() {
        return AppWallConfig.isEnabled() && AppWallConfig.isReady();
    }

    /**
     * Besides the base window setup, starts the asynchronous load of the main skin list.
     */
    @Override
    protected void applyWindowSettings() {
        super.applyWindowSettings();
        loadSkinList();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        toolbar = findViewById(R.id.theme_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The launcher has to be registered during creation, before the activity is started, so it
        // cannot be created lazily on the first click.
        if (AppContext.getInstance().getContext().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> startCrop(uri));
        }
        View imag = findViewById(R.id.pick_image);
        RecyclerViewHelper.setupAppWallSpace(findViewById(R.id.app_wall_space), imag);
        imag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefer the GetContent launcher. Otherwise request storage permission when media
                // access is missing, or open ImagePicker directly, whose result arrives as 1100.
                if (tryLaunchImagePicker(ThemeActivity.this)) {
                    return;
                }
                if (!PermissionDialogs.hasMediaPermission(ThemeActivity.this, "image")) {
                    PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
                } else {
                    ImagePicker.pickImage(ThemeActivity.this, 1100);
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // Span count comes from the theme config and is re-read in onConfigurationChanged.
        layoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewHelper.setupRecyclerView(this, recyclerView);
        skinAdapter = new SkinAdapter(this);
        RecyclerViewHelper.configureAdapter(skinAdapter);
        RecyclerViewHelper.bindAdapter(skinAdapter);
        recyclerView.setAdapter(skinAdapter);
        skinAdapter.setListener(new SkinAdapter.SkinAdapterListener() {
            @Override
            public void onItemLongClick(int type, View itemView, int position) {
                // Only skins after the built-in ones can be managed
                if (type == 100 && getSkinAdapter(ThemeActivity.this).getSkinIndex(position) >= ThemeManager.getInstance().getConfig().builtInSkins.length) {
                    // With, say, 4 built-in skins, skin indexes 0 to 3 are ignored, and index 4
                    // and up open the wallpaper/delete menu.
                    openSkinMenu(ThemeActivity.this, position);
                }
            }

            @Override
            public void onItemClick(int type, View itemView, int position) {
                // Type 100 is a skin cell: store its path and index, remember its position, and
                // refresh the selection in all grids. Type 101 starts the same image flow as the
                // pick_image view.
                if (type == 100) {
                    ThemeManager.getInstance().setSkinPath(getSkinAdapter(ThemeActivity.this).getSkinPath(position));
                    ThemeManager.getInstance().setSkinIndex(getSkinAdapter(ThemeActivity.this).getSkinIndex(position));
                    setSelectedPosition(ThemeActivity.this,position);
                    refreshSelectedSkin(ThemeActivity.this);
                } else if (type == 101) {
                    if (tryLaunchImagePicker(ThemeActivity.this)) {
                        return;
                    }
                    if (!PermissionDialogs.hasMediaPermission(ThemeActivity.this, "image")) {
                        PermissionDialogs.requestStoragePermission(ThemeActivity.this, 1);
                    } else {
                        ImagePicker.pickImage(ThemeActivity.this, 1100);
                    }
                }
            }
        });

        // Both helpers return early without touching their fields when their RecyclerView is
        // absent from the layout.
        initDefaultRecycler();

        initColorRecycler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    /**
     * Only request code 3002 is handled: a denial shows the permission dialog built for code 1.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 3002) {
            DialogHelper.showDialog(this, PermissionDialogs.createPermissionDialogBuilder(this, 1));
        }
    }

    /**
     * After a 3002 grant, the launcher is tried first and ImagePicker is the fallback.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 3002 && !launchImagePicker()) {
            ImagePicker.pickImage(this, 1100);
        }
    }

    /**
     * Drives the custom-skin pipeline: 3003 retries the pick once media permission is present,
     * 1100 turns a picked image into a crop request, and 1101 stores the cropped result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3003:
                if (!launchImagePicker() && PermissionDialogs.hasMediaPermission(this, "image")) {
                    ImagePicker.pickImage(this, 1100);
                }
                break;
            case 1100:
                // Null data means nothing was picked; the flow ends quietly.
                if (data == null) {
                    return;
                }
                // The file path only checks that the picked item resolves; the crop itself
                // receives the original content Uri.
                String imgPath = ImagePicker.getPath(ThemeActivity.this, data.getData());
                if (TextUtils.isEmpty(imgPath)) {
                    ToastUtils.showToast(this, R.string.skin_result_null);
                } else {
                    Bundle bundle = new Bundle();
                    // The file name is the current millisecond count, so successive crops get
                    // different names in practice.
                    cropOutputPath = skinDirectory + System.currentTimeMillis();
                    File file = new File(skinDirectory);
                    // If the skin folder can neither be found nor created, the flow stops here
                    // without a toast, unlike startCrop.
                    if (!file.exists() && !file.mkdirs()) {
                        return;
                    }
                    bundle.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
                    Intent intent = new Intent(ThemeActivity.this, CropImageActivity.class);
                    intent.putExtras(bundle);
                    intent.setData(data.getData());
                    startActivityForResult(intent, 1101);
                }
                break;
            case 1101:
                if (resultCode == RESULT_OK) {
                    HomePageManager.getInstance().addCustomSkin(cropOutputPath);
                    ThemeManager.getInstance().setSkinPath(cropOutputPath);
                    // Index 999 is written for every skin chosen by path rather than by its
                    // main-list index: cropped images, default and color cells, and the wallpaper
                    // option.
                    ThemeManager.getInstance().setSkinIndex(999);
                    // Rebuilding the list shows the new file, and the selection lands on it
                    // because its path now equals the stored skin path.
                    loadSkinList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the launcher exists and was started; callers then skip the permission
     * and ImagePicker path.
     */
    private boolean launchImagePicker() {
        if (pickImageLauncher != null) {
            pickImageLauncher.launch("image/*");
            return true;
        }
        return false;
    }

    /**
     * Callback for the GetContent launcher; it receives a null Uri when the user leaves without
     * choosing.
     */
    private void startCrop(Uri uri) {
        if (uri == null) {
            return;
        }

        Bundle bundle = new Bundle();
        cropOutputPath = skinDirectory + System.currentTimeMillis();
        File file = new File(skinDirectory);
        if (!file.exists() && !file.mkdirs()) {
            ToastUtils.showToast(this, R.string.skin_result_null);
            return;
        }
        bundle.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
        Intent intent = new Intent(ThemeActivity.this, CropImageActivity.class);
        intent.putExtras(bundle);
        intent.setData(uri);
        startActivityForResult(intent, 1101);
    }

    /**
     * Re-applies the theme to the toolbar after the base class updates the system bars.
     */
    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * The list is built on BackgroundExecutor as prefix plus name for each built-in skin, then the
     * custom paths appended. Results are posted back through AppHandler, and any exception while
     * building drops the update.
     */
    private void loadSkinList() {
        BackgroundExecutor.execute(new ActivityTask<ThemeActivity, Integer>(this, 0) {
            @Override
            public void onRun(ThemeActivity activity, Integer object) {
                try {
                    List<String> skinPaths =  new ArrayList<>();
                    for (String skinPane:ThemeManager.getInstance().getConfig().builtInSkins) {
                        skinPaths.add(ThemeManager.getInstance().getConfig().skinPathPrefix + skinPane);
                    }
                    skinPaths.addAll(HomePageManager.getInstance().getCustomSkins());
                    AppHandler.getInstance().post(new ActivityTask<ThemeActivity, List<String>>(activity, skinPaths) {
                        @Override
                        public void onRun(ThemeActivity activity, List<String> list) {
                            // Skips the update when the activity is gone or the list is empty.
                            if (activity == null || ListUtils.getSize(list) <= 0) {
                                return;
                            }
                            getSkinAdapter(activity).setSkinPaths(skinPaths);
                            // Example: with a header count of 1 and the stored path at list index
                            // 2, the position is 3. A path missing from the list gives indexOf -1,
                            // which is 0 with one header.
                            selectedPosition = skinPaths.indexOf(ThemeManager.getInstance().getSkinPath()) + getSkinAdapter(ThemeActivity.this).getHeaderCount();
                            getSkinAdapter(activity).notifyDataSetChanged();
                            recyclerView.scrollToPosition(selectedPosition);
                            // The default and color lists are fixed at init, so they only need
                            // their selection refreshed.
                            refreshAdapter(defaultAdapter);
                            refreshAdapter(colorAdapter);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each adapter is null-checked because the default and color grids are optional.
     */
    private void refreshAdapters() {
        if (skinAdapter != null) skinAdapter.refreshSelection();
        if (defaultAdapter != null) defaultAdapter.refreshSelection();
        if (colorAdapter != null) colorAdapter.refreshSelection();
    }

    private void refreshAdapter(SkinAdapter adapter) {
        if (adapter == null) return;
        adapter.refreshSelection();
    }

    /**
     * The list is built from defaultSkins once and never reloaded. A click stores the path with
     * index 999; long clicks do nothing.
     */
    private void initDefaultRecycler() {
        defaultRecyclerView = findViewById(R.id.recycler_default);
        if (defaultRecyclerView == null) return;
        defaultLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        defaultRecyclerView.setLayoutManager(defaultLayoutManager);
        RecyclerViewHelper.setupRecyclerView(this, defaultRecyclerView);
        defaultAdapter = new SkinAdapter(this);
        List<String> skinPaths = new ArrayList<>();
        for (String skinPane:ThemeManager.getInstance().getConfig().defaultSkins) {
            skinPaths.add(ThemeManager.getInstance().getConfig().skinPathPrefix + skinPane);
        }
        defaultAdapter.setSkinPaths(skinPaths);
        defaultRecyclerView.setAdapter(defaultAdapter);
        defaultAdapter.setListener(new SkinAdapter.SkinAdapterListener() {
            @Override
            public void onItemLongClick(int type, View itemView, int position) {}

            @Override
            public void onItemClick(int type, View itemView, int position) {
                ThemeManager.getInstance().setSkinPath(getDefaultAdapter(ThemeActivity.this).getSkinPath(position));
                ThemeManager.getInstance().setSkinIndex(999);
                refreshSelectedSkin(ThemeActivity.this);
            }
        });
    }

    /**
     * Same setup as the default grid, built from colorSkins.
     */
    private void initColorRecycler() {
        colorRecyclerView = findViewById(R.id.recycler_color);
        if (colorRecyclerView == null) return;
        colorLayoutManager = new GridLayoutManager(this, ThemeManager.getInstance().getConfig().getSpanCount());
        colorRecyclerView.setLayoutManager(colorLayoutManager);
        RecyclerViewHelper.setupRecyclerView(this, colorRecyclerView);
        colorAdapter = new SkinAdapter(this);
        List<String> skinPaths = new ArrayList<>();
        for (String skinPane:ThemeManager.getInstance().getConfig().colorSkins) {
            skinPaths.add(ThemeManager.getInstance().getConfig().skinPathPrefix + skinPane);
        }
        colorAdapter.setSkinPaths(skinPaths);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setListener(new SkinAdapter.SkinAdapterListener() {
            @Override
            public void onItemLongClick(int type, View itemView, int position) {}

            @Override
            public void onItemClick(int type, View itemView, int position) {
                ThemeManager.getInstance().setSkinPath(getColorAdapter(ThemeActivity.this).getSkinPath(position));
                ThemeManager.getInstance().setSkinIndex(999);
                refreshSelectedSkin(ThemeActivity.this);
            }
        });
    }

    /**
     * Option ids follow the order of the string array: 0 sets the skin as wallpaper, 1 deletes it.
     */
    private void showSkinMenu(int position) {
        OptionsDialog optionsDialog = new OptionsDialog(this,new int[]{R.string.setting_wallpaper, R.string.delete});
        optionsDialog.setListener(new OptionsDialog.OptionsDialogListener() {
            @Override
            public void onOptionSelected(int id) {
                if (id == 0) {
                    // Set as wallpaper
                    ThemeManager.getInstance().setSkinPath(getSkinAdapter(ThemeActivity.this).getSkinPath(position));
                    ThemeManager.getInstance().setSkinIndex(999);
                    refreshSelectedSkin(ThemeActivity.this);
                } else if (id == 1) {
                    HomePageManager.getInstance().removeCustomSkin(getSkinAdapter(ThemeActivity.this).getSkinPath(position));
                    // The adapter still holds the old list here, because reloadSkinList runs only
                    // after this check, so the position still maps to the deleted path.
                    if (getSkinAdapter(ThemeActivity.this).getSkinPath(position).equals(ThemeManager.getInstance().getSkinPath())) {
                        // Deleting the active skin falls back to the configured default path and
                        // index, so the stored path does not point at a removed entry.
                        ThemeManager.getInstance().setSkinPath(ThemeManager.getInstance().getConfig().defaultSkinPath);
                        ThemeManager.getInstance().setSkinIndex(ThemeManager.getInstance().getConfig().defaultSkinIndex);
                    }
                    reloadSkinList(ThemeActivity.this);
                }
            }
        });
        optionsDialog.show();
    }

    /**
     * Applies the span count from the theme config again after a configuration change. The main
     * layoutManager is not null-checked because initView always creates it, while the other two
     * may be absent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        if (defaultLayoutManager != null) defaultLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        if (colorLayoutManager != null) colorLayoutManager.setSpanCount(ThemeManager.getInstance().getConfig().getSpanCount());
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * Static accessors that the anonymous listeners and ActivityTask callbacks use to reach this
     * instance's members.
     */
    static SkinAdapter getSkinAdapter(ThemeActivity activity) { return activity.skinAdapter; }
    static SkinAdapter getColorAdapter(ThemeActivity activity) { return activity.colorAdapter; }
    static SkinAdapter getDefaultAdapter(ThemeActivity activity) { return activity.defaultAdapter; }
    static RecyclerView getRecyclerView(ThemeActivity activity) { return activity.recyclerView; }
    static int getSelectedPosition(ThemeActivity activity) { return activity.selectedPosition; }
    static void setSelectedPosition(ThemeActivity activity,int position) { activity.selectedPosition = position; }
    static boolean tryLaunchImagePicker(ThemeActivity activity) { return activity.launchImagePicker(); }
    static void reloadSkinList(ThemeActivity activity) { activity.loadSkinList(); }
    static void refreshSelectedSkin(ThemeActivity activity) { activity.refreshAdapters(); }
    static void refreshAdapter(ThemeActivity activity,SkinAdapter adapter) { activity.refreshAdapter(adapter); }
    static void openSkinMenu(ThemeActivity activity,int position) { activity.showSkinMenu(position); }
}
