/*
 * Shows the tools menu, opened from the main menu, as a dialog sized and anchored the same way at
 * the bottom-end corner. createView binds the items, themes the panel and then disables
 * page-dependent items on the home page. Binding also shows a badge with the number of sniffed
 * files and labels the user-agent item with the mode it would switch to. Each tap dismisses the
 * dialog and then acts on the current web view through the WebViewController singleton, or on the
 * activity.
 */
package menu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.view.AppWallCountView;

import fast.explorer.web.browser.R;

import java.util.List;
import java.util.Locale;

import util.DensityUtils;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import theme.ThemeManager;
import offline.OfflineManager;

import app.find.WebViewController;
import app.dialog2.BrowserDialogs;
import app.dialog2.PermissionDialogs;
import app.prefs.AppPrefs;
import config.AppConfig;

public class ToolsMenuDialog implements View.OnClickListener {

    private final MainActivity activity;
    private final AlertDialog dialog;
    /**
     * Show the agent the item would switch to; onClick relabels them whenever the agent is
     * toggled.
     */
    private AppCompatImageView agentIcon;
    private TextView agentText;
    private View menuView;
    private View menuContent;

    public ToolsMenuDialog(MainActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(createView());
        // show() runs createView first, so all fields are bound before the window is sized.
        dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Same width rule as the main menu: the menu dimension plus 12dp.
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.main_menu_w) + DensityUtils.dp2px(activity, 12);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        menuView = activity.getLayoutInflater().inflate(R.layout.dialog_tools_menu, null);
        bindViews(menuView);
        refreshTheme();
        updateItemsEnabled(menuView);
        return menuView;
    }

    private void bindViews(View rootView) {
        menuContent = rootView.findViewById(R.id.menu_content);
        rootView.findViewById(R.id.agent).setOnClickListener(this);
        rootView.findViewById(R.id.find_on_page).setOnClickListener(this);
        rootView.findViewById(R.id.translate).setOnClickListener(this);
        rootView.findViewById(R.id.save_as_pdf).setOnClickListener(this);
        rootView.findViewById(R.id.save_offline_page).setOnClickListener(this);
        rootView.findViewById(R.id.resource_sniffer).setOnClickListener(this);

        // The badge appears only when there is a current web view, its client has a non-empty
        // sniffed list and sniffing is enabled; with three sniffed files it reads "3". Every other
        // case, including a null list, hides it.
        AppWallCountView sniffCount = rootView.findViewById(R.id.tool_sniffer_count);
        if (WebViewController.getInstance().getCurrentView() != null) {
            CustomWebViewClient webViewClient = WebViewController.getInstance().getCurrentView().getCustomWebViewClient();
            List<DownloadFile> sniffTasks = webViewClient.getSniffedFiles();
            if (sniffTasks != null && sniffTasks.size() > 0 && webViewClient.isSnifferEnabled()) {
                sniffCount.setVisibility(View.VISIBLE);
                sniffCount.setText(String.valueOf(sniffTasks.size()));
            } else {
                sniffCount.setVisibility(View.GONE);
            }
        } else {
            sniffCount.setVisibility(View.GONE);
        }

        // Any stored value other than 0 is treated as desktop below, and the default comes from
        // the app config when nothing is stored.
        agentIcon = rootView.findViewById(R.id.agent_icon);
        agentText = rootView.findViewById(R.id.agent_text);
        // 0 is the web view's own (mobile) agent, so the item offers the desktop version; 1 is desktop
        if (AppPrefs.getInstance().getInt("prisario_web_view_agent", AppConfig.getInstance().getConfig().defaultAgent) == 0) {
            agentIcon.setImageResource(R.drawable.ic_agent_windows);
            agentText.setText(R.string.desktop_version);
        } else {
            agentIcon.setImageResource(R.drawable.ic_agent_mobile);
            agentText.setText(R.string.mobile_version);
        }
    }

    /**
     * Five page-dependent items are disabled and tinted as disabled while the home page is
     * showing.
     */
    private void updateItemsEnabled(View rootView) {
        boolean isEmptyHomePage = activity.isHomePage();
        View saveOffline = rootView.findViewById(R.id.save_offline_page);
        saveOffline.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(saveOffline, !isEmptyHomePage);

        View resourceSniffer = rootView.findViewById(R.id.resource_sniffer);
        resourceSniffer.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(resourceSniffer, !isEmptyHomePage);

        View translate = rootView.findViewById(R.id.translate);
        translate.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(translate, !isEmptyHomePage);

        View saveAsPdf = rootView.findViewById(R.id.save_as_pdf);
        saveAsPdf.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(saveAsPdf, !isEmptyHomePage);

        View findOnPage = rootView.findViewById(R.id.find_on_page);
        findOnPage.setEnabled(!isEmptyHomePage);
        ThemeManager.getInstance().setEnabledTint(findOnPage, !isEmptyHomePage);
    }

    /**
     * Only repaints the theme and the rounded 6dp panel; this menu has no toggle icons to retint.
     */
    public void refreshTheme() {
        ThemeManager.getInstance().applyTheme(menuView);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getInstance().getBackgroundColor());
        drawable.setCornerRadius(DensityUtils.dpToPx(activity, 6));
        ViewBackgroundUtils.setBackground(menuContent, drawable);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before each action.
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.agent) {
            // Toggles the stored agent between 0 and 1: a stored 0 writes 1 and relabels the item
            // as the mobile version, and any other value writes 0.
            if (AppPrefs.getInstance().getInt("prisario_web_view_agent", AppConfig.getInstance().getConfig().defaultAgent) == 0) {
                agentIcon.setImageResource(R.drawable.ic_agent_mobile);
                agentText.setText(R.string.mobile_version);
                AppPrefs.getInstance().putInt("prisario_web_view_agent", 1);
            } else {
                agentIcon.setImageResource(R.drawable.ic_agent_windows);
                agentText.setText(R.string.desktop_version);
                AppPrefs.getInstance().putInt("prisario_web_view_agent", 0);
            }
            // Settings are re-applied before the reload so the current page is fetched again with
            // the new agent.
            WebViewController.getInstance().applySettings();
            WebViewController.getInstance().reloadCurrent();
        } else if (id == R.id.find_on_page) {
            // Find-on-page opens through the activity only when a page is loaded.
            if (!WebViewController.getInstance().isHomePage()) {
                activity.showQuickFlip();
            } else {
                ToastUtils.showToast(activity, R.string.find_on_page_failed);
            }
        } else if (id == R.id.save_offline_page) {
            // Saving offline needs media permission, checked with an empty type argument; without
            // it, the same storage request code 3 as the screenshot item is used.
            if (!PermissionDialogs.hasMediaPermission(activity, "")) {
                PermissionDialogs.requestStoragePermission(activity, 3);
            } else {
                if (WebViewController.getInstance().isHomePage()) {
                    ToastUtils.showToast(activity, R.string.save_offline_failed);
                } else {
                    // The success toast follows the saveOffline call directly.
                    OfflineManager.getInstance().saveOffline(WebViewController.getInstance().getCurrentView());
                    ToastUtils.showToast(activity, R.string.save_offline_success);
                }
            }
        } else if (id == R.id.translate) {
            if (!activity.isHomePage()) {
                // The target language is the device locale's language code, and the source is left
                // to auto-detection; for a German locale the pair becomes auto|de. The page URL is
                // encoded so its own query characters do not break the outer URL.
                String language = Locale.getDefault().getLanguage();
                String url = "https://translate.google.com/translate?u="
                        + Uri.encode(WebViewController.getInstance().getUrl()) + "&langpair=auto|"
                        + language + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools";
                // The translation page replaces the current page in the same web view.
                WebViewController.getInstance().loadUrl(url);
            }
        } else if (id == R.id.save_as_pdf) {
            // Permission is checked first, then the home page; exceptions thrown while opening the
            // PDF dialog are caught and dropped.
            if (PermissionDialogs.hasMediaPermission(activity, "")) {
                try {
                    if (activity.isHomePage()) {
                        ToastUtils.showToast(activity, R.string.save_offline_failed);
                    } else {
                        BrowserDialogs.showSavePdfDialog(activity, WebViewController.getInstance().getCurrentView());
                    }
                } catch (Exception ignored) {
                }
            } else {
                PermissionDialogs.requestStoragePermission(activity, 3);
            }
        } else if (id == R.id.resource_sniffer) {
            // Opens the sniffer panel through the activity, with no home-page check here.
            activity.showResourceSniffer();
        }
    }
}
