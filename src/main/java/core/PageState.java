package core;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

/**
 * What a web view shows: the address, title, icon and load progress (0 to 100) of its page.
 */
public class PageState {
    private String url;
    private String title;
    private Bitmap icon;
    private int progress;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The history moved (back, forward, restore): the page is now its current entry. An empty
     * list changes nothing.
     */
    public void updateFromHistory(WebBackForwardList list) {
        WebHistoryItem item = list != null ? list.getCurrentItem() : null;
        if (item == null) {
            return;
        }
        url = item.getUrl();
        title = item.getTitle();
        icon = item.getFavicon();
    }

    /**
     * The view reported another address for its page; the title and icon stay until the page
     * sends its own. An empty address is ignored.
     */
    public void updateUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }
}
