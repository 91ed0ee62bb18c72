package cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Applies the cookie setting to the web views.
 */
public class CookieSettings {

    /**
     * Lets every web view of the app accept (or refuse) cookies from now on, and writes the
     * change through to the cookie store.
     */
    @SuppressWarnings("deprecation")
    public static void setCookiesEnabled(Context context, boolean enabled) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(enabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
