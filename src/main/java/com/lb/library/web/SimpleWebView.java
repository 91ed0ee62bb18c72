/*
 * A frame that inflates a WebView with a progress bar and an error panel, configures the WebView's
 * settings, and drives both widgets from the chrome and view clients. A loading error swaps the
 * WebView for the error panel, and a new page start swaps it back. After each start, finish or
 * error, back/forward availability is compared with the last reported pair. When the pair has
 * changed, it is reported to an optional listener after a 100 ms delay.
 */
package com.lb.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import webview.OnStackChangedListener;

import common.LayoutRes;
import common.Strings;
import common.ResIds;

import util.AppHandler;

@SuppressLint("SetJavaScriptEnabled")
public class SimpleWebView extends FrameLayout {
	private WebView webView;
	private View errorView;
	private TextView errorText;
	private ProgressBar progressBar;
	private boolean showErrorView = true;
	private String loadFailedMessage;

	private OnStackChangedListener stackChangedListener;
	/**
	 * Last reported back/forward flags. The initial -1 matches neither 0 nor 1, so the first check
	 * always notifies a listener.
	 */
	private int backState = -1, forwardState = -1;

	public SimpleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, LayoutRes.simpleWebView, this);

		// 初始化组件
		progressBar = (ProgressBar) findViewById(ResIds.webProgressBar);
		errorView = findViewById(ResIds.webErrorView);
		errorText = (TextView) findViewById(ResIds.webErrorText);
		webView = (WebView) findViewById(ResIds.webView);

		WebSettings webSettings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 兼容模式：https网页可加载http图片等被动内容，不加载http脚本
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 9 * 1024 * 1024 = 9,437,184 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 9);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 可使html5根据viewport自适应

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden at 0 and at 100, so the bar shows only while a load is in progress; e.g.
				// 35 shows it and 100 hides it.
				progressBar.setVisibility(newProgress == 0 || newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.INVISIBLE);
				// With showErrorView false, only the progress bar is hidden and the WebView stays
				// visible.
				if (showErrorView) {
					setErrorViewVisible(true);
					if (loadFailedMessage != null) {
						errorText.setText(loadFailedMessage);
					} else {
						errorText.setText(Strings.webLoadFailed);
					}
				}
				updateNavigationState();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Starting any load, including a retry after an error, restores the WebView in
				// place of the error panel.
				setErrorViewVisible(false);
				updateNavigationState();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
				updateNavigationState();
			}
		});
	}

	/**
	 * 更新前进后退状态
	 */
	private void updateNavigationState() {
		if (null == stackChangedListener) {
			return;
		}
		// 1 表示可以后退/前进，0 表示不可以
		final int backFlag = webView.canGoBack() ? 1 : 0;
		final int forwardFlag = webView.canGoForward() ? 1 : 0;
		// Skips notifying when neither flag changed. For example, two loads that both leave
		// back=1, forward=0 produce a single callback.
		if (backState == backFlag && forwardState == forwardFlag) {
			return;
		}
		backState = backFlag;
		forwardState = forwardFlag;
		// The listener is read again when the task runs, since it may have been cleared during the
		// 100 ms delay; the flags passed are the captured values.
		AppHandler.runDelayed("SimpleWebView-Stack", new Runnable() {
			@Override
			public void run() {
				if (null != stackChangedListener) {
					stackChangedListener.onStackChanged(backFlag == 1, forwardFlag == 1);
				}
			}
		}, 100L);
	}

	private void setErrorViewVisible(boolean visible) {
		if (visible) {
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setLoadFailedMessage(String loadFailedMessage) {
		this.loadFailedMessage = loadFailedMessage;
	}

	public void setOnStackChangedListener(OnStackChangedListener listener) {
		stackChangedListener = listener;
	}

	public void setShowErrorView(boolean show) {
		this.showErrorView = show;
	}

}
