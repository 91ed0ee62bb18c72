/*
 * Connects WebView client and chrome events to MainActivity's UI. Page start hides the quick flip,
 * titles go to the URL suggestion, and progress drives the progress bar and the refresh or cancel
 * icons. File chooser requests launch a picker, new windows get a WebView from WebViewController,
 * and URL changes that update a home-page image clear the home tabs. Page finish, errors and icons
 * are ignored, and the only state is the activity reference.
 */
package app.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prisario.browser.activity.MainActivity;

import app.database2.BrowserDatabase;
import app.find.WebViewController;

import util.DebugConfig;
import com.android.webviewlib.WebViewCallbacks.WebChromeClientCallback;
import com.android.webviewlib.WebViewCallbacks.WebViewClientCallback;

/**
 * Web page callbacks for the main activity: page start, title, file chooser,
 * new windows, progress and visited history.
 */
public class WebViewCallbacks implements WebViewClientCallback, WebChromeClientCallback {

  private final MainActivity activity;

  public WebViewCallbacks(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    activity.hideQuickFlip();
  }

  @Override
  public void onPageFinished(WebView webView, String url) {
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
  }

  @Override
  public void onIconLoaded(WebView webView, Bitmap icon) {
  }

  @Override
  public void onTitleLoaded(WebView webView, String title) {
    if (DebugConfig.DEBUG) Log.e("ActivityMain", "onTitleLoaded:" + title);
    activity.urlSuggestion.updateText(title);
  }

  @Override
  public boolean onShowFileChooser(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
    // The callback is stored before any check, so it stays set even when API 20 or lower makes
    // this return false.
    activity.setFileCallback(uploadMsg);
    if (Build.VERSION.SDK_INT <= 20) {
      return false;
    }
    String[] acceptedTypes = fileChooserParams.getAcceptTypes();
    try {
      Intent intent = new Intent("android.intent.action.GET_CONTENT");
      intent.addCategory("android.intent.category.OPENABLE");
      if (acceptedTypes == null || acceptedTypes.length == 0 || TextUtils.isEmpty(acceptedTypes[0])) {
        intent.setType("*/*");
      } else {
        intent.setType(acceptedTypes[0]);
      }
      activity.startActivityForResult(intent, 202);
    } catch (Exception e) {
      // If GET_CONTENT cannot start, PICK is tried with the same type; if that fails too, the
      // callback is cleared and false tells the WebView no chooser was shown.
      try {
        Intent intent2 = new Intent("android.intent.action.PICK");
        if (acceptedTypes == null || acceptedTypes.length == 0 || TextUtils.isEmpty(acceptedTypes[0])) {
          intent2.setType("*/*");
        } else {
          intent2.setType(acceptedTypes[0]);
        }
        activity.startActivityForResult(intent2, 202);
      } catch (Exception e2) {
        activity.setFileCallback(null);
        return false;
      }
    }
    // Returning true means the activity must later deliver the result, or null, through the stored
    // callback.
    return true;
  }

  @Override
  public WebView onCreateWindow(WebView webView) {
    return WebViewController.getInstance().getWebView();
  }

  @Override
  public void onProgressChanged(WebView webView, int newProgress) {
    activity.progressBar.setProgress(newProgress);
    // At 90 or above the bar is hidden but keeps its space; on non-home pages, 85 shows cancel and
    // 90 switches to refresh.
    activity.progressBar.setVisibility(newProgress >= 90 ? View.INVISIBLE : View.VISIBLE);
    if (!WebViewController.getInstance().isHomePage()) {
      if (newProgress >= 90) {
        activity.refreshIcon.setVisibility(View.VISIBLE);
        activity.cancelIcon.setVisibility(View.GONE);
      } else {
        activity.refreshIcon.setVisibility(View.GONE);
        activity.cancelIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onUrlChanged(WebView webView, String url) {
    // A positive count of updated home-page image rows triggers clearHomeTabs.
    if (BrowserDatabase.getInstance().updateHomePageImage(webView.getUrl(), url) > 0) {
      activity.clearHomeTabs();
    }
  }
}
