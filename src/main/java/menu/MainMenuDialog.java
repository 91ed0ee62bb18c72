/*
 * Shows the browser's main menu as a dialog pinned to the bottom-end corner of the activity window
 * and routes each item tap to an action. The constructor builds the view through createView, which
 * must bind views before refreshTheme and the enabled-state pass run, because both read the bound
 * icon fields. Toggle items (ad blocking, night mode, no-trace, full screen) take their starting
 * state from stored preferences or singletons and flip it on tap. The other items open activities,
 * dialogs or a share sheet. Every tap first dismisses the dialog.
 */
package menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.common.activity.ThemeActivity;
import com.lb.library.AndroidUtil;

import app.prefs.AppPrefs;
import app.prefs.ThemeDrawables;
import app.prefs.BrowserHelper;
import app.find.WebViewController;
import app.dialog2.BrowserDialogs;
import app.dialog2.PermissionDialogs;
import app.dialog2.ShortcutUtil;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.AppContext;
import util.DensityUtils;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import haptic.HapticHelper;
import overlay.DayNightWindow;
import incognito.IncognitoState;
import config.AppConfig;
import ads.InterstitialAds;

public class MainMenuDialog implements View.OnClickListener {

    private final MainActivity activity;
    private final AlertDialog dialog;
    /**
     * Toggle icons whose selected state mirrors the current setting; they are set in bindViews and
     * updated by refreshTheme and onClick.
     */
    private AppCompatImageView adBlockIcon, nightIcon, noTraceIcon, fullScreenIcon;
    private TextView adBlockText;
    /**
     * Root of the inflated layout, kept so refreshTheme can re-apply the theme to the whole tree;
     * menuContent is the inner panel that gets the rounded background.
     */
    private View menuView;
    private View menuContent;

    public MainMenuDialog(MainActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView());
        // show() builds and displays the dialog, so createView has already run and every view
        // field is set before the window is sized below.
        dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Anchors the menu to the bottom-end corner, and the width is the menu dimension plus
            // 12dp. The transparent window background lets the rounded panel drawn in refreshTheme
            // show its corners instead of the default dialog frame.
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.main_menu_w) + DensityUtils.dp2px(activity, 12);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        // Inflated without a parent because the dialog supplies the container; the matching lint
        // warning is suppressed above.
        menuView = activity.getLayoutInflater().inflate(R.layout.dialog_main_menu, null);
        // Order matters: bindViews fills the icon fields that refreshTheme and the enabled pass
        // dereference, so running them first would throw a NullPointerException.
        bindViews(menuView);
        refreshTheme();
        updateMenuItemsEnabled(menuView);
        return menuView;
    }

    private void bindViews(View rootView) {
        menuContent = rootView.findViewById(R.id.menu_content);
        rootView.findViewById(R.id.settings).setOnClickListener(this);
        rootView.findViewById(R.id.change_skin).setOnClickListener(this);
        rootView.findViewById(R.id.tools).setOnClickListener(this);
        rootView.findViewById(R.id.screenshot).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.exit).setOnClickListener(this);
        rootView.findViewById(R.id.download).setOnClickListener(this);
        rootView.findViewById(R.id.bookmark).setOnClickListener(this);
        rootView.findViewById(R.id.history).setOnClickListener(this);
        rootView.findViewById(R.id.add_to).setOnClickListener(this);
        rootView.findViewById(R.id.add_to_home_screen).setOnClickListener(this);

        fullScreenIcon = rootView.findViewById(R.id.full_screen);
        fullScreenIcon.setOnClickListener(this);
        // The starting full-screen state comes from the stored preference, defaulting to off;
        // refreshTheme later redraws the icon from this selection.
        fullScreenIcon.setSelected(AppPrefs.getInstance().getBoolean("prisario_is_full_sceen", false));

        View adBlockLayout = rootView.findViewById(R.id.ad_block_layout);
        // The ad-block row only becomes clickable and visible when the app config enables it;
        // otherwise it keeps the visibility set in the layout and has no listener.
        if (AppConfig.getInstance().getConfig().adBlockEnabled) {
            adBlockLayout.setOnClickListener(this);
            adBlockLayout.setVisibility(View.VISIBLE);
        }
        adBlockIcon = rootView.findViewById(R.id.ad_block_icon);
        adBlockText = rootView.findViewById(R.id.ad_block_text);

        nightIcon = rootView.findViewById(R.id.night);
        nightIcon.setOnClickListener(this);
        // Night and no-trace toggles start from the live singleton state rather than from a
        // preference.
        nightIcon.setSelected(ThemeManager.getInstance().isNightMode());

        noTraceIcon = rootView.findViewById(R.id.no_trace);
        noTraceIcon.setOnClickListener(this);
        noTraceIcon.setSelected(IncognitoState.getInstance().isIncognito());

        ViewBackgroundUtils.setBackground(rootView.findViewById(R.id.menu_bottom), ContextCompat.getDrawable(activity, R.drawable.dialog_main_menu_bottom_bg));
    }

    /**
     * Reads the stored ad-block flag, defaulting to off, and recolors the row to match.
     */
    private void refreshAdBlock() {
        boolean enabled = AppPrefs.getInstance().getBoolean("prisario_ad_block", false);
        updateAdBlockColors(enabled);
    }

    /**
     * When on, icon and label both take the accent color; when off, the icon uses the theme icon
     * color and the label the text color. SRC_IN replaces the icon's own colors while keeping its
     * shape.
     */
    private void updateAdBlockColors(boolean enabled) {
        int iconColor, textColor;
        if (enabled) {
            iconColor = ThemeManager.getInstance().getAccentColor();
            textColor = iconColor;
        } else {
            iconColor = ThemeManager.getInstance().getIconColor();
            textColor = ThemeManager.getInstance().getTextColor();
        }
        adBlockIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        adBlockText.setTextColor(textColor);
    }

    /**
     * Disables items that need a loaded page. Screenshot also needs no-trace off, so it is
     * disabled on the home page or in no-trace mode on any page; add-to-home-screen depends on the
     * home-page check alone.
     */
    private void updateMenuItemsEnabled(View rootView) {
        boolean isEmptyHomePage = activity.isHomePage();
        View screenshotItem = rootView.findViewById(R.id.screenshot);
        screenshotItem.setEnabled(!IncognitoState.getInstance().isIncognito() && !isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(screenshotItem, !IncognitoState.getInstance().isIncognito() && !isEmptyHomePage);

        View addToHomeScreen = rootView.findViewById(R.id.add_to_home_screen);
        addToHomeScreen.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(addToHomeScreen, !isEmptyHomePage);
    }

    /**
     * Does nothing when the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Re-applies theme colors to the whole menu and is public so it can run again while the menu
     * is open. Night and no-trace icons are rebuilt as tinted drawables from the accent and icon
     * colors, and the night selection is re-read in case the mode changed.
     */
    public void refreshTheme() {
        ThemeManager.getInstance().applyTheme(menuView);
        int color = ThemeManager.getInstance().getAccentColor();
        int iconColor = ThemeManager.getInstance().getIconColor();
        nightIcon.setImageDrawable(ThemeDrawables.createTintedDrawable(activity.getResources(), R.drawable.ic_night_mode_24dp, color, iconColor));
        noTraceIcon.setImageDrawable(ThemeDrawables.createTintedDrawable(activity.getResources(), R.drawable.selector_no_trace, color, iconColor));
        nightIcon.setSelected(ThemeManager.getInstance().isNightMode());

        // A fresh rounded rectangle in the theme background color gives the panel its 6dp corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getInstance().getBackgroundColor());
        drawable.setCornerRadius(DensityUtils.dpToPx(activity, 6));
        ViewBackgroundUtils.setBackground(menuContent, drawable);

        refreshAdBlock();
        // Redraws the full-screen icon without changing its current selection.
        updateFullScreenIcon(fullScreenIcon.isSelected());
    }

    /**
     * Sets the icon's selected state to the given value and rebuilds its tinted drawable; the null
     * check covers calls made before bindViews has run.
     */
    public void updateFullScreenIcon(boolean isChange) {
        if (fullScreenIcon != null) {
            fullScreenIcon.setSelected(isChange);
            int color = ThemeManager.getInstance().getAccentColor();
            int iconColor = ThemeManager.getInstance().getIconColor();
            fullScreenIcon.setImageDrawable(ThemeDrawables.createTintedDrawable(activity.getResources(), R.drawable.ic_full_screen_24dp, color, iconColor));
        }
    }

    @Override
    public void onClick(View v) {
        // Every item closes the menu before acting, so later icon updates here only change a
        // hidden dialog.
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.ad_block_layout) {
            // Flips the stored ad-block flag: a stored false, or no value, writes true, and the
            // row turns to the accent color.
            boolean enabled = !AppPrefs.getInstance().getBoolean("prisario_ad_block", false);
            AppPrefs.getInstance().putBoolean("prisario_ad_block", enabled);
            updateAdBlockColors(enabled);
        } else if (id == R.id.settings) {
            Intent settingIntent = new Intent(activity, SettingActivity.class);
            // Request code 200 identifies the settings result when it returns to the activity.
            activity.startActivityForResult(settingIntent, 200);
        } else if (id == R.id.change_skin) {
            // The theme screen opens from the callback passed to the interstitial helper, not
            // directly.
            InterstitialAds.show(activity, false, new Runnable() {
                @Override
                public void run() {
                    AndroidUtil.start(activity, ThemeActivity.class);
                }
            });
        } else if (id == R.id.tools) {
            // The tools dialog shows itself in its constructor, so no reference is kept.
            new ToolsMenuDialog(activity);
        } else if (id == R.id.share) {
            // On the home page there is no URL to share, so only a toast appears; otherwise the
            // current URL is sent as plain text through a chooser.
            if (WebViewController.getInstance().isHomePage()) {
                ToastUtils.showToast(activity, R.string.share_unavailable);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
                intent.putExtra(Intent.EXTRA_TEXT, WebViewController.getInstance().getUrl());
                Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share_web_page));
                activity.startActivity(chooser);
            }
        } else if (id == R.id.exit) {
            // Shutdown runs in the exit-ad callback. The web view controller is stopped and
            // privacy data is cleared before the application's exit is called.
            InterstitialAds.showExitAd(activity, new Runnable() {
                @Override
                public void run() {
                    WebViewController.getInstance().onStop();
                    BrowserHelper.clearPrivacyDataOnExit(activity);
                    ((App) AppContext.getInstance().getApplication()).exit();
                }
            });
        } else if (id == R.id.download) {
            AndroidUtil.start(activity, DownloadActivity.class);
        } else if (id == R.id.bookmark) {
            BookmarkActivity.start(activity);
        } else if (id == R.id.history) {
            HistoryActivity.start(activity);
        } else if (id == R.id.add_to) {
            BrowserDialogs.showAddBookmarkDialog(activity);
        } else if (id == R.id.night) {
            HapticHelper.getInstance().performHaptic();
            // The new mode is the inverse of the current one. The icon, the wallpaper, the
            // day/night overlay (passed 2000L and the new mode) and the stored theme mode are all
            // updated from that one value.
            boolean nightModeEnabled = !ThemeManager.getInstance().isNightMode();
            nightIcon.setSelected(nightModeEnabled);
            activity.wallpaper.setVisibility(View.INVISIBLE);
            DayNightWindow.show(activity, 2000L, nightModeEnabled);
            ThemeManager.getInstance().setNightMode(nightModeEnabled);
            ToastUtils.showToast(activity, nightModeEnabled ? R.string.night_on : R.string.night_off);
        } else if (id == R.id.full_screen) {
            // This line and the next both read the old selection, so they pass the same new value.
            // For example, off becomes setFullScreen(true) and a selected icon, and the toast then
            // reads the updated selection and reports full screen on.
            activity.setFullScreen(!fullScreenIcon.isSelected());
            updateFullScreenIcon(!fullScreenIcon.isSelected());
            ToastUtils.showToast(activity, fullScreenIcon.isSelected() ? R.string.full_screen_on : R.string.full_screen_off);
        } else if (id == R.id.no_trace) {
            // Toggles no-trace, then refreshes the current web view and releases any forced screen
            // orientation.
            boolean enabled = !IncognitoState.getInstance().isIncognito();
            noTraceIcon.setSelected(enabled);
            IncognitoState.getInstance().setIncognito(enabled);
            WebViewController.getInstance().refresh();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (id == R.id.screenshot) {
            // Without image media permission, a storage permission request with code 3 is made
            // instead of taking a screenshot.
            if (!PermissionDialogs.hasMediaPermission(activity, "image")) {
                PermissionDialogs.requestStoragePermission(activity, 3);
            } else {
                // The thumbnail is stored on the activity and shown in its screenshot overlay; on
                // the home page there is nothing to capture.
                if (!activity.isHomePage()) {
                    activity.screenshotLayout.setVisibility(View.VISIBLE);
                    activity.screenshot = WebViewController.getInstance().getThumbnail();
                    activity.screenshotImage.setImageBitmap(activity.screenshot);
                } else {
                    ToastUtils.showToast(activity, R.string.save_offline_failed);
                }
            }
        } else if (id == R.id.add_to_home_screen) {
            // A shortcut is built from the current web view only when a page is open.
            if (WebViewController.getInstance().isHomePage()) {
                ToastUtils.showToast(activity, R.string.add_to_home_screen_faild);
            } else {
                ShortcutUtil.addWebShortcut(activity, WebViewController.getInstance().getCurrentView());
            }
        }
    }
}
