package download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import app.prefs.AppPrefs;

/**
 * Hands the files a page offers for download to the app's download manager.
 */
public class WebDownloadListener implements DownloadListener {
    private final Activity activity;

    public WebDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        download(activity, url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType);
    }

    /**
     * Starts downloading url into fileName; a URL that already has a task gets the existing-task
     * dialog instead of a second download. A downloader app chosen in the settings gets the url
     * instead, while it is installed.
     */
    public static void download(Activity activity, String url, String fileName, String mimeType) {
        String downloader = AppPrefs.getInstance().getDownloaderPackage();
        if (!activity.getPackageName().equals(downloader)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(downloader));
                return;
            } catch (ActivityNotFoundException ignored) {
                // uninstalled since: the app's own downloader takes it
            }
        }
        DownloadTask task = DownloadManager2.getInstance().getTask(url);
        if (task != null) {
            DownloadDialogs.showExistingTaskDialog(activity, url, fileName, mimeType, task);
        } else {
            DownloadManager2.getInstance().startDownload(url, fileName, mimeType);
        }
    }
}
