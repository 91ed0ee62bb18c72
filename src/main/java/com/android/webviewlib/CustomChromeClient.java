package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.database.BrowserDbManager;
import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;
import fast.explorer.web.browser.R;

/**
 * The chrome client of a CustomWebView: reports progress, title, icon, file choosers and new
 * windows to the view, and shows a page's full-screen view (a video played full screen) over the
 * whole activity until the page or the user closes it. A site asking for the location is answered
 * as the user chose for it before (request_location mode 1 allow, 2 block), else the user is asked.
 */
public class CustomChromeClient extends WebChromeClient {
    private final Activity activity;
    private final CustomWebView webView;
    private FrameLayout customViewHolder;
    private CustomViewCallback customViewCallback;

    public CustomChromeClient(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webView.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webView.onTitleLoaded(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        webView.pageState.setIcon(icon);
        webView.onIconLoaded(view, icon);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return webView.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    /**
     * The page opens a window: the web view that takes it is asked of the view's callback; without
     * one the window is refused.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newView = webView.onCreateWindow(view);
        if (newView == null) {
            return false;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customViewHolder != null) {
            callback.onCustomViewHidden();
            return;
        }
        customViewHolder = new FrameLayout(activity);
        customViewHolder.setBackgroundColor(Color.BLACK);
        customViewHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(customViewHolder,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    public boolean isCustomViewShown() {
        return customViewHolder != null;
    }

    /**
     * Closes the full-screen view and tells the page so.
     */
    public void hideCustomView() {
        if (customViewHolder == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customViewHolder);
        customViewHolder.removeAllViews();
        customViewHolder = null;
        CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        callback.onCustomViewHidden();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        int mode = BrowserDbManager.getInstance().getRequestLocationMode(origin);
        if (mode != 0) {
            callback.invoke(origin, mode == 1, false);
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.message = activity.getString(R.string.location_prompt_message, origin);
        builder.positiveText = activity.getString(R.string.location_allow);
        builder.negativeText = activity.getString(R.string.location_block);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BrowserDbManager.getInstance().saveRequestLocation(origin, 1);
                callback.invoke(origin, true, false);
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BrowserDbManager.getInstance().saveRequestLocation(origin, 2);
                callback.invoke(origin, false, false);
            }
        };
        new DialogHelper(activity, builder).show();
    }
}
