/*
 * Keeps a status-bar spacer view, the fitsSystemWindows flag and the immersive system-UI flags
 * consistent with whether the status bar counts as shown. When the root view is set, it sets
 * navigation-bar padding on translucent root layouts, listens for insets on the root's parent,
 * finds the fitsSystemWindows view and resizes a banner placeholder when the banner's size
 * changes. refreshSystemUi runs from onInitView, onResume and whenever the window gains focus. It
 * calls updateFitsSystemWindows, updateStatusBarHeight and setImmersiveMode in that order.
 * Subclasses override isFullScreen and shouldHideNavigationBar to steer all of these.
 */
package com.android.ijoysoftlib.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.base.activity.BActivity;
import com.lb.library.translucent.TranslucentBarConstraintLayout;
import com.lb.library.translucent.TranslucentBarFrameLayout;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import util.AppHandler;
import util.DensityUtils;
import util.DebugConfig;

import t2.Ids;

import u9.ViewSizeListener;

import util.DisplayUtils;

/**
 * 项目对应的Activity基类
 */
public abstract class BBaseActivity extends BActivity {
    /**
     * Read by isStatusBarShown only when the activity is not full screen.
     */
    private boolean statusBarVisible = true;
    protected View contentView;
    protected View bannerView;
    /**
     * The four inset fields hold the system-bar insets in pixels, written by insetsListener.
     */
    protected int insetLeft;
    protected int insetTop;
    protected int insetRight;
    protected int insetBottom;

    /**
     * 根据view.findViewById(Ids.statusBarSpace)查找状态栏占位view并设置其高度，如果view不是ViewGroup，则直接设置view本身的高度
     */
    public static void applyStatusBarHeight(Context context, View view) {
        applyStatusBarHeightInternal(context, view, false);
    }

    /**
     * With delay true the spacer always gets the status bar height. Otherwise it gets that height
     * only for a BBaseActivity whose status bar is not shown and which keeps its navigation bar;
     * every other case gets 0. This is the opposite of updateFitsSystemWindows, so exactly one of
     * the spacer and the system padding makes room for the bar.
     */
    public static void applyStatusBarHeightInternal(Context context, View view, boolean delay) {
        if (view != null) {
            View statuBarView;
            if (view instanceof ViewGroup) {
                statuBarView = view.findViewById(Ids.statusBarSpace);
            } else {
                statuBarView = view;
            }

            if (statuBarView != null) {
                ViewGroup.LayoutParams layoutParams = statuBarView.getLayoutParams();
                // A view not yet attached to a parent has no params, so a full-width, zero-height
                // set is made before the height is assigned.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                if (delay) {
                    layoutParams.height = DisplayUtils.getStatusBarHeight(context);
                } else {
                    if (context instanceof BBaseActivity) {
                        BBaseActivity activity = (BBaseActivity) context;
                        if (!activity.isStatusBarShown() && !activity.shouldHideNavigationBar()) {
                            layoutParams.height = DisplayUtils.getStatusBarHeight(context);
                        } else {
                            layoutParams.height = 0;
                        }
                    } else {
                        layoutParams.height = 0;
                    }
                }
                statuBarView.setLayoutParams(layoutParams);
            }

            // On API 28 and later, while cutoutInsetTop is still -1, the cutout is read 500 ms
            // later from the root window insets. If the safe top inset exceeds the status bar
            // height by more than 3dp, it is stored and the spacer is sized again. Example: status
            // bar 72px, 3dp = 9px, threshold 81px, safe top 96px, so 96 is stored. A smaller
            // cutout stores -2. Either value stops further posts. With no insets or no cutout the
            // value stays -1, so the next call checks again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DisplayUtils.cutoutInsetTop == -1) {
                // android 9 下的特殊处理
                AppHandler.getInstance().postDelayed(() -> {
                    WindowInsets windowInsets = view.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        // 表示有刘海屏
                        if (displayCutout != null) {
                            int safeInsetTop = displayCutout.getSafeInsetTop();
                            int origin = DensityUtils.dp2px(context, 3.0F);
                            if (safeInsetTop > (origin + DisplayUtils.getStatusBarHeight(context))) {
                                DisplayUtils.cutoutInsetTop = safeInsetTop;
                                applyStatusBarHeightInternal(context, view, delay);
                                return;
                            } else {
                                DisplayUtils.cutoutInsetTop = -2;
                            }
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * A lazy lookup: if the root has no banner placeholder, the field stays null and the lookup
     * runs again on the next call.
     */
    protected void ensureBannerView() {
        if (bannerView == null && rootView != null) {
            bannerView = rootView.findViewById(Ids.bannerSpace);
        }
    }

    public boolean isStatusBarShown() {
        if (isFullScreen()) {
            return false;
        } else {
            return statusBarVisible;
        }
    }

    protected boolean shouldHideNavigationBar() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void setWindowInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
    }

    /**
     * Only positive heights are applied, so when the banner shrinks to 0 the placeholder keeps its
     * last height.
     */
    public void onBannerHeightChanged(int oldHeight, int newHeight) {
        DebugConfig.log("JaneLog","Banner高度:" + newHeight);
        if (newHeight > 0) {
            ensureBannerView();
            if (bannerView != null) {
                ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
                layoutParams.height = newHeight;
                bannerView.setLayoutParams(layoutParams);
            }
        }
    }
    
    /**
     * 更新状态栏占位view的高度
     */
    public void updateStatusBarHeight() {
        View enabledView = rootView;
        applyStatusBarHeight(this, enabledView);
    }

    /**
     * Needs a non-null rootView; onRootViewSet calls this only inside its null check.
     */
    protected void setBannerSizeListener() {
        BannerAdsContainer container = (BannerAdsContainer) rootView.findViewById(Ids.bannerAdsContainer);
        if (container != null) {
            container.setOnViewSizeChangeListener(new ViewSizeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    onBannerHeightChanged(width, height);
                }
            });
        }
    }

    /**
     * 更新fitsSystemWindows
     */
    public void updateFitsSystemWindows() {
        // When the status bar is shown, the system pads the view for the bars and the spacer is
        // sized 0. The fitsSystemWindows view is used if the layout has one, and rootView
        // otherwise.
        boolean statusBarShown = isStatusBarShown();
        DebugConfig.log("JaneLog","FitsSystemWindows = " + statusBarShown);
        if (contentView != null) {
            contentView.setFitsSystemWindows(statusBarShown);
        }else {
            rootView.setFitsSystemWindows(statusBarShown);
        }
    }

    public void refreshSystemUi() {
        applyFullScreen(isFullScreen());
    }

    /**
     * The flag is updated before the spacer is sized, and the immersive flags are applied last.
     */
    public void applyFullScreen(boolean fullScreen) {
        updateFitsSystemWindows();
        updateStatusBarHeight();
        setImmersiveMode(fullScreen);
    }

    public void ignoreNextAppOpen(boolean ignore) {
        DebugConfig.log("JaneLog","忽略一次AppOpen");
        appOpenAdManager.setIgnoreOnce(ignore);
    }

    @Override
    public boolean allowAppOpenAdShown() {
        boolean baseShow = super.allowAppOpenAdShown();
        DebugConfig.log("JaneLog", "allowAppOpenAdShown = " + baseShow);
        return baseShow;
    }

    /**
     * Other system-UI flags are kept as they are. Immersive mode adds the hide-navigation and
     * sticky flags; leaving it clears both.
     */
    public void setImmersiveMode(boolean immersiveMode) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int oldSystemUi = decorView.getSystemUiVisibility();
        if (immersiveMode) {
            oldSystemUi = oldSystemUi | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            oldSystemUi = oldSystemUi & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            oldSystemUi = oldSystemUi & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(oldSystemUi);
    }

    /**
     * Records the system-bar insets and returns them unconsumed, so the parent still hands them on
     * to its children.
     */
    private final OnApplyWindowInsetsListener insetsListener = (view, insets) -> {
        // 处理 insets
        BBaseActivity.this.setWindowInsets(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        return insets;
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system UI each time the window regains focus; losing focus changes
        // nothing.
        if (hasFocus) {
            refreshSystemUi();
        }
    }

    @Override
    protected void onRootViewSet() {
        super.onRootViewSet();
        if (rootView != null) {
            // Navigation-bar padding is allowed only when the activity is not full screen.
            if (rootView instanceof TranslucentBarLinearLayout) {
                TranslucentBarLinearLayout linearLayout = (TranslucentBarLinearLayout) rootView;
                linearLayout.setAllowNavigationBarPadding(!isFullScreen());
            } else if (rootView instanceof TranslucentBarFrameLayout) {
                TranslucentBarFrameLayout constraintLayout = (TranslucentBarFrameLayout) rootView;
                constraintLayout.setAllowNavigationBarPadding(!isFullScreen());
            } else if (rootView instanceof TranslucentBarConstraintLayout) {
                TranslucentBarConstraintLayout constraintLayout = (TranslucentBarConstraintLayout) rootView;
                constraintLayout.setAllowNavigationBarPadding(!isFullScreen());
            }
            if (rootView.getParent() != null) {
                // This local shadows the contentView field. The listener goes on the root's
                // parent, while the field is set from the root's own child below.
                View contentView = (View) rootView.getParent();
                ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);
            }
            contentView = rootView.findViewById(Ids.fitsSystemWindowsView);
            setBannerSizeListener();
        }
    }

    @Override
    protected void onInitView(Bundle bundle) {
        super.onInitView(bundle);
        refreshSystemUi();
    }
}
