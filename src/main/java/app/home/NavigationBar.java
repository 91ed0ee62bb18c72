/*
 * Binds MainActivity's bottom navigation buttons and forwards their clicks to the shared
 * WebViewController. The tab button shows a count that depends on incognito state. A click on it
 * opens the tab manager, and a long click plays a short rise-and-fade animation on a separate
 * view. All icons share one ColorStateList built from the theme's icon color, so enabled and
 * disabled buttons differ only through setNavEnabled.
 */
package app.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.anim.EaseInterpolator;
import incognito.IncognitoState;
import app.find.WebViewController;
import theme.ThemeManager;
import app.util.ColorUtils;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.TabManagerActivity;

import fast.explorer.web.browser.R;

public class NavigationBar implements View.OnClickListener, View.OnLongClickListener {
    private final MainActivity activity;

    private AppCompatImageView backButton;
    private AppCompatImageView forwardButton;
    private AppCompatImageView menuButton;
    private AppCompatImageView homeButton;
    private AppCompatImageView tabIcon;
    private AppCompatImageView addAnimIcon;
    private TextView tabCountText;
    private TextView addAnimText;
    private View addAnimView;
    private ValueAnimator addAnimator;

    public NavigationBar(MainActivity activity) {
        this.activity = activity;
        bindViews();
    }

    private void playAddTabAnimation() {
        // The animator is created once and reused; on later calls the running one is cancelled
        // first, which resets the view through onAnimationCancel before start() shows it again.
        if (addAnimator == null) {
            addAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            addAnimator.setDuration(1000L);
            addAnimator.setInterpolator(new EaseInterpolator());
            addAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Progress runs from 0 to 1 over one second; at 0.5 a 40 px tall view has
                    // alpha 0.5 and sits 20 px above its rest position.
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    addAnimView.setAlpha(progress);
                    addAnimView.setTranslationY((-addAnimView.getHeight()) * progress);
                }
            });
            addAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    addAnimView.setVisibility(View.INVISIBLE);
                    addAnimView.setAlpha(0.0f);
                    addAnimView.setTranslationY(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both hide the view and restore its alpha and offset, so the
                    // next run starts from rest.
                    addAnimView.setVisibility(View.INVISIBLE);
                    addAnimView.setAlpha(0.0f);
                    addAnimView.setTranslationY(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    addAnimView.setVisibility(View.VISIBLE);
                    addAnimView.setAlpha(0.0f);
                    addAnimView.setTranslationY(0.0f);
                }
            });
        } else {
            addAnimator.cancel();
        }
        addAnimator.start();
    }

    /**
     * In incognito mode the count is the number of traceless tabs, otherwise all tabs minus the
     * traceless ones; for example, 5 tabs with 2 traceless give 2 in incognito and 3 otherwise.
     */
    public int countTabs() {
        boolean isIncognito = IncognitoState.getInstance().isIncognito();
        int count = 0;
        for (int i = 0; i < WebViewController.getInstance().getViewCount(); i++) {
            CustomWebView view = WebViewController.getInstance().getViewAt(i);
            // A null entry is never counted as traceless, so outside incognito it still counts
            // toward the total.
            if (view != null && view.isTraceless()) {
                count++;
            }
        }
        if (!isIncognito) {
            count = WebViewController.getInstance().getViewCount() - count;
        }
        // With no tabs for the current mode, normal mode calls setVisible(false) on the controller
        // and incognito mode switches incognito off, then counting starts again from the top.
        if (count == 0) {
            if (!IncognitoState.getInstance().isIncognito()) {
                WebViewController.getInstance().setVisible(false);
            } else {
                IncognitoState.getInstance().setIncognito(false);
            }
            return countTabs();
        }
        return count;
    }

    public void refreshTabCount() {
        if (tabCountText != null) {
            // Posted on the view's queue with a 100 ms delay, so the count is read on the UI
            // thread after that delay rather than at call time.
            tabCountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabCountText.setText(String.valueOf(countTabs()));
                }
            }, 100L);
        }
    }

    public void setNavEnabled(boolean backEnabled, boolean forwardEnabled) {
        // Only the enabled flags change; the tint list from applyTint() picks the faded or full
        // color from that state.
        backButton.setEnabled(backEnabled);
        forwardButton.setEnabled(forwardEnabled);
    }

    public void applyTint() {
        int iconColor = ThemeManager.getInstance().getIconColor();
        boolean isDark = ThemeManager.getInstance().isDarkMode();
        // Disabled icons get the icon color ANDed with a fixed mask and enabled ones get it
        // unchanged; the two text views take the plain icon color.
        ColorStateList tintList = new ColorStateList(
            new int[][]{ColorUtils.DISABLED_STATE, ColorUtils.ENABLED_STATE}, 
            new int[]{0x4dffffff & iconColor, iconColor}
        );
        ImageViewCompat.setImageTintList(backButton, tintList);
        ImageViewCompat.setImageTintList(forwardButton, tintList);
        ImageViewCompat.setImageTintList(homeButton, tintList);
        ImageViewCompat.setImageTintList(menuButton, tintList);
        ImageViewCompat.setImageTintList(tabIcon, tintList);
        ImageViewCompat.setImageTintList(addAnimIcon, tintList);
        tabCountText.setTextColor(iconColor);
        addAnimText.setTextColor(iconColor);
    }

    public void bindViews() {
        backButton = (AppCompatImageView) activity.findViewById(R.id.navigation_back);
        forwardButton = (AppCompatImageView) activity.findViewById(R.id.navigation_forward);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        menuButton = (AppCompatImageView) activity.findViewById(R.id.navigation_menu);
        menuButton.setOnClickListener(this);
        homeButton = (AppCompatImageView) activity.findViewById(R.id.navigation_home);
        homeButton.setOnClickListener(this);
        tabIcon = (AppCompatImageView) activity.findViewById(R.id.img_main_tab);
        activity.findViewById(R.id.navigation_tabs).setOnClickListener(this);
        activity.findViewById(R.id.navigation_tabs).setOnLongClickListener(this);
        tabCountText = (TextView) activity.findViewById(R.id.main_text_tab);
        // The count is read at bind time, so countTabs() may already change incognito or
        // visibility state here.
        tabCountText.setText(String.valueOf(countTabs()));
        addAnimView = activity.findViewById(R.id.add_animation);
        addAnimIcon = (AppCompatImageView) activity.findViewById(R.id.add_animation_icon);
        addAnimText = (TextView) activity.findViewById(R.id.add_animation_text);
    }

    @Override
    public void onClick(View view) {
        // Every click stops page loading first, including menu and tab clicks.
        WebViewController.getInstance().stopLoading();
        int viewId = view.getId();
        if (viewId == R.id.navigation_back) {
            activity.hideTips();
            WebViewController.getInstance().goBack();
        } else if (viewId == R.id.navigation_forward) {
            activity.hideTips();
            WebViewController.getInstance().goForward();
        } else if (viewId == R.id.navigation_menu) {
            activity.createSearchTip();
        } else if (viewId == R.id.navigation_home) {
            activity.hideTips();
            // Loads the bundled home page, the same URL that HomeToolbar matches to attach its
            // display.
            WebViewController.getInstance().loadUrl("file:///android_asset/home/home_page.html");
        } else if (viewId == R.id.navigation_tabs) {
            TabManagerActivity.open(activity);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the regular click does not also fire;
        // setVisible(false) runs before the animation starts.
        if (view.getId() == R.id.navigation_tabs) {
            WebViewController.getInstance().setVisible(false);
            playAddTabAnimation();
            return true;
        }
        return false;
    }
}
