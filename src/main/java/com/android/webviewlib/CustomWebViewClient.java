package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.webviewlib.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.AppPrefs;
import download.WebDownloadListener;
import util.BitFlagUtil;

/**
 * The page-load client of a CustomWebView: reports page start, finish, errors and history changes
 * to the view, and sniffs the audio and video files each page loads so they can be offered for
 * download. Sniffing starts again on every new page and stops once its results were shown.
 */
public class CustomWebViewClient extends WebViewClient {
    private final Activity activity;
    private final CustomWebView webView;
    private final List<DownloadFile> sniffedFiles = new ArrayList<>();
    private boolean snifferEnabled = true;

    public CustomWebViewClient(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        sniffedFiles.clear();
        snifferEnabled = true;
        webView.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageFinished(view, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webView.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * A page whose certificate has only errors of the kinds chosen in IgnoreSSLErrorActivity loads;
     * any other kind stops it. The chosen kinds are one bit each, 1 << the SslError number.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        int ignored = AppPrefs.getInstance().getIgnoreSslErrorFlags();
        for (int kind = SslError.SSL_NOTYETVALID; kind <= SslError.SSL_INVALID; kind++) {
            if (error.hasError(kind) && !BitFlagUtil.hasFlag(ignored, 1 << kind)) {
                super.onReceivedSslError(view, handler, error);
                return;
            }
        }
        handler.proceed();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        webView.onUrlChanged(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (!snifferEnabled) {
            return;
        }
        String mimeType = getMediaType(url);
        if (mimeType == null) {
            return;
        }
        for (DownloadFile file : sniffedFiles) {
            if (url.equals(file.getUrl())) {
                return;
            }
        }
        DownloadFile file = new DownloadFile(sniffedFiles.size() + 1);
        file.setUrl(url);
        file.setFileName(URLUtil.guessFileName(url, null, null));
        file.setMediaType(mimeType);
        // The page does not tell the size: unknown (negative) until the file is fetched.
        file.setTotalSize(-1);
        sniffedFiles.add(file);
    }

    /**
     * The audio or video type of a resource, told by the extension of its path; null for any
     * other resource.
     */
    private static String getMediaType(String url) {
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if ("m3u8".equals(extension)) {
            return "application/x-mpegURL";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
            return mimeType;
        }
        return null;
    }

    public boolean isSnifferEnabled() {
        return snifferEnabled;
    }

    public void setSnifferEnabled(boolean enabled) {
        this.snifferEnabled = enabled;
    }

    /**
     * The media files sniffed on the current page, in the order they were loaded (a copy).
     */
    public List<DownloadFile> getSniffedFiles() {
        return new ArrayList<>(sniffedFiles);
    }

    /**
     * Downloads a file the page points at (an image the user chose to save).
     */
    public void downloadFile(Activity activity, String url, String mimeType) {
        WebDownloadListener.download(activity, url, URLUtil.guessFileName(url, null, mimeType), mimeType);
    }
}
