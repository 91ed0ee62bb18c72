package app.search;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The context and the folder a CustomWebView works with.
 */
public class FileCopier {

    /**
     * The context a web view is built on. On Android 5.0 and 5.1 the WebView cannot find its own
     * resources through an AppCompat activity's context and crashes when it inflates its popups,
     * so it gets a plain context of the same configuration there; elsewhere the context itself.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    /**
     * The app's private folder for the web views' databases and geolocation data, created when
     * missing.
     */
    public static String getDataDir(Context context) {
        return context.getDir("webview", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
