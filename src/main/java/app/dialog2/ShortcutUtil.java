package app.dialog2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import fast.explorer.web.browser.R;

/**
 * Launcher shortcuts: the app's own (search, bookmarks, new tab, new private tab), which open the
 * main screen with the matching action, and pinned shortcuts to a web page, which open the main
 * screen on the page's address.
 */
public class ShortcutUtil {

    private static final String MAIN_ACTIVITY = "com.prisario.browser.activity.MainActivity";

    /**
     * Sets the app's shortcuts, with their labels in the current language.
     */
    public static void addAppShortcuts(Context context) {
        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        shortcuts.add(createAppShortcut(context, "search", "com.prisario.music.ACTION_SEARCH",
                R.string.shortcut_search, R.drawable.ic_shortcut_search));
        shortcuts.add(createAppShortcut(context, "bookmark", "com.prisario.music.ACTION_BOOKMARK",
                R.string.shortcut_bookmark, R.drawable.ic_shortcut_bookmark));
        shortcuts.add(createAppShortcut(context, "tab_add", "com.prisario.music.ACTION_TAB_ADD",
                R.string.shortcut_new_tab, R.drawable.ic_shortcut_new_tab));
        shortcuts.add(createAppShortcut(context, "secret_tab_add", "com.prisario.music.ACTION_SECRET_TAB_ADD",
                R.string.shortcut_private_tab, R.drawable.ic_shortcut_private_tab));
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
    }

    /**
     * Asks the launcher to pin a shortcut to the page the web view shows, named after its title and
     * drawn with its icon when it has one.
     */
    public static void addWebShortcut(Activity activity, WebView webView) {
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return;
        }
        String url = webView.getUrl();
        String title = TextUtils.isEmpty(webView.getTitle()) ? url : webView.getTitle();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setComponent(new ComponentName(activity, MAIN_ACTIVITY));
        intent.putExtra("web_browser_shortcut", url);
        Bitmap favicon = webView.getFavicon();
        IconCompat icon = favicon != null ? IconCompat.createWithBitmap(favicon)
                : IconCompat.createWithResource(activity, R.drawable.ic_shortcut_web);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "web_" + url)
                .setShortLabel(title)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }

    private static ShortcutInfoCompat createAppShortcut(Context context, String id, String action, int label, int icon) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, MAIN_ACTIVITY));
        return new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(context.getString(label))
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build();
    }
}
