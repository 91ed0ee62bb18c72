/*
 * Wraps a HomePageDisplay and forwards page and configuration events to it, attaching it only
 * while the bundled home page URL is loaded.
 */
package app.home;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.android.webviewlib.WebViewCallbacks.PageListener;
import app.home2.HomePageDisplay;

import com.prisario.browser.activity.MainActivity;

public class HomeToolbar implements PageListener {
    private HomePageDisplay toolbar;

    public HomeToolbar(MainActivity activity, ViewGroup rootView) {
        this.toolbar = new HomePageDisplay(activity, rootView);
    }

    @Override
    public void onPageChanged(String url) {
        // This is an exact string match, so any other URL, including the home page with a query or
        // fragment added, detaches the display.
        if ("file:///android_asset/home/home_page.html".equals(url)) {
            this.toolbar.attach2();
        } else {
            this.toolbar.detach2();
        }
    }

    public HomePageDisplay getToolbar() {
        return this.toolbar;
    }

    public void onConfigurationChanged(Configuration configuration) {
        this.toolbar.refreshLayout();
    }

    public void showHomeLayout() {
        this.toolbar.release();
    }

    public void hideHomeLayout() {
        this.toolbar.reloadAdapter();
    }
}
