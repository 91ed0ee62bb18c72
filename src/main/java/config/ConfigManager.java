package config;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.widget.WidgetBookmark;
import com.prisario.browser.widget.WidgetSearchBar;
import com.prisario.browser.widget.WidgetSearchShortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

/**
 * The home-screen widgets: which of the three are placed (search bar, search shortcuts,
 * bookmarks), redrawing them when what they show changes, the bookmark widget's data and icon
 * cache, and the intents their taps send.
 */
public class ConfigManager {

    private static final String KEY_SEARCH_BAR = "widget_enabled_search_bar";
    private static final String KEY_SEARCH_SHORTCUT = "widget_enabled_search_shortcut";
    private static final String KEY_BOOKMARK = "widget_enabled_bookmark";

    private static final int TYPE_URL = 0;

    /**
     * Engine icons by the stored engine number ("prisario_search_engine"); both DuckDuckGo
     * entries share one.
     */
    private static final int[] ENGINE_ICONS = {R.drawable.ic_search_google, R.drawable.ic_search_bing,
            R.drawable.ic_search_yahoo, R.drawable.ic_search_startpage, R.drawable.ic_search_duckduckgo,
            R.drawable.ic_search_baidu, R.drawable.ic_search_yandex, R.drawable.ic_search_duckduckgo};

    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final AtomicInteger requestCode = new AtomicInteger();

    private final Map<String, Bitmap> iconCache = new ConcurrentHashMap<>();
    private volatile boolean initialized;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the bookmark widget's data afresh: no icon is cached until its row asks for it.
     */
    public synchronized void initialize() {
        iconCache.clear();
        initialized = true;
    }

    /**
     * Bookmark icons by address, filled as the widget's rows load them.
     */
    public Map<String, Bitmap> getIconCache() {
        return iconCache;
    }

    /**
     * The bookmarks of one type (0 addresses, 1 folders) in a folder (-1 the top).
     */
    public List<BookmarkItem> getBookmarks(int type, int parentId) {
        return nonNull(BrowserDbManager.getInstance().getBookmarksByParentAndType(parentId, type));
    }

    /**
     * Every saved address, whatever folder holds it.
     */
    public List<BookmarkItem> getAllBookmarks() {
        List<BookmarkItem> bookmarks = new ArrayList<>();
        for (BookmarkItem item : nonNull(BrowserDbManager.getInstance().getAllBookmarks())) {
            if (item.getType() == TYPE_URL) {
                bookmarks.add(item);
            }
        }
        return bookmarks;
    }

    /**
     * What a folder holds: its folders and its addresses.
     */
    public int getBookmarkCount(int parentId) {
        return nonNull(BrowserDbManager.getInstance().getBookmarksByParentAndType(parentId, 1)).size()
                + getBookmarks(TYPE_URL, parentId).size();
    }

    public int getAllBookmarkCount() {
        return getAllBookmarks().size();
    }

    private static List<BookmarkItem> nonNull(List<BookmarkItem> list) {
        return list == null ? Collections.<BookmarkItem>emptyList() : list;
    }

    /**
     * Records that widgets were placed; each widget passes true for its own kind only, and a false
     * leaves that kind as it was.
     */
    public void updateWidgetEnabled(boolean searchBar, boolean searchShortcut, boolean bookmark) {
        if (searchBar) {
            AppPrefs.getInstance().putBoolean(KEY_SEARCH_BAR, true);
        }
        if (searchShortcut) {
            AppPrefs.getInstance().putBoolean(KEY_SEARCH_SHORTCUT, true);
        }
        if (bookmark) {
            AppPrefs.getInstance().putBoolean(KEY_BOOKMARK, true);
        }
    }

    /**
     * Redraws the chosen widgets that have been placed.
     */
    public void reload(boolean searchBar, boolean searchShortcut, boolean bookmark) {
        if (searchBar) {
            update(WidgetSearchBar.class, KEY_SEARCH_BAR, "widget_key_search_bar_changed");
        }
        if (searchShortcut) {
            update(WidgetSearchShortcut.class, KEY_SEARCH_SHORTCUT, "widget_key_search_shortcut_changed");
        }
        if (bookmark) {
            notifyBookmarkWidget();
        }
    }

    /**
     * The search engine changed: the two search widgets show its icon.
     */
    public void updateSearchEngine() {
        reload(true, true, false);
    }

    /**
     * The bookmarks or the open widget folder changed.
     */
    public void notifyBookmarkWidget() {
        update(WidgetBookmark.class, KEY_BOOKMARK, "widget_key_bookmark_changed");
    }

    /**
     * Sends the widget its update broadcast, flagged as a change so it redraws.
     */
    private void update(Class<?> widget, String enabledKey, String changedKey) {
        if (!AppPrefs.getInstance().getBoolean(enabledKey, false)) {
            return;
        }
        Context context = AppContext.getInstance().getContext();
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widget));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setClass(context, widget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra(changedKey, true);
        context.sendBroadcast(intent);
    }

    /**
     * Whether the device has a voice search that the microphone button can start.
     */
    public boolean isVoiceSearchAvailable() {
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        return !pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), 0).isEmpty();
    }

    public static int getSearchEngineIcon() {
        int engine = AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine);
        return ENGINE_ICONS[Math.abs(engine) % ENGINE_ICONS.length];
    }

    /**
     * Opens the address in the browser's main screen.
     */
    public static Intent getOpenUrlIntent(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static PendingIntent getSearchPendingIntent(Context context) {
        return mainScreen(context, "com.prisario.music.ACTION_SEARCH");
    }

    public static PendingIntent getIncognitoPendingIntent(Context context) {
        return mainScreen(context, "com.prisario.music.ACTION_SECRET_TAB_ADD");
    }

    public static PendingIntent getBookmarkPendingIntent(Context context) {
        return mainScreen(context, "com.prisario.music.ACTION_BOOKMARK");
    }

    public static PendingIntent getHistoryPendingIntent(Context context) {
        return screen(context, new Intent(context, HistoryActivity.class));
    }

    public static PendingIntent getDownloadPendingIntent(Context context) {
        return screen(context, new Intent(context, DownloadActivity.class));
    }

    /**
     * The system's voice search, whose result opens as a web search.
     */
    public static PendingIntent getVoiceSearchPendingIntent(Context context) {
        return screen(context, new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
    }

    private static PendingIntent mainScreen(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        return screen(context, intent);
    }

    private static PendingIntent screen(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, nextRequestCode(), intent, getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * A request code not used before in this process, so no pending intent replaces another.
     */
    public static int nextRequestCode() {
        return requestCode.incrementAndGet();
    }

    /**
     * The flags with FLAG_IMMUTABLE added where the system asks for a mutability flag
     * (Android 6 on).
     */
    public static int getPendingIntentFlags(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * A folder of the widget's open path was moved: the path up to it becomes its new chain of
     * parents (the moved folder with the folders holding it), the folders opened inside it stay.
     * False when the moved folder is not on the path.
     */
    public static boolean syncMovedFolders(Stack<BookmarkItem> stack, ArrayList<BookmarkItem> chain) {
        if (chain.isEmpty()) {
            return false;
        }
        List<BookmarkItem> parents = new ArrayList<>(chain);
        Collections.sort(parents, new Comparator<BookmarkItem>() {
            @Override
            public int compare(BookmarkItem a, BookmarkItem b) {
                return Integer.compare(a.getFolderLevel(), b.getFolderLevel());
            }
        });
        int movedId = parents.get(parents.size() - 1).getId();
        int index = indexOf(stack, movedId);
        if (index < 0) {
            return false;
        }
        List<BookmarkItem> inside = new ArrayList<>(stack.subList(index + 1, stack.size()));
        stack.clear();
        stack.addAll(parents);
        stack.addAll(inside);
        return true;
    }

    /**
     * A folder was deleted: if the widget's path goes through it, the path ends above it.
     */
    public static boolean removeDeletedFolder(Stack<BookmarkItem> stack, BookmarkItem deleted) {
        int index = indexOf(stack, deleted.getId());
        if (index < 0) {
            return false;
        }
        while (stack.size() > index) {
            stack.pop();
        }
        return true;
    }

    private static int indexOf(Stack<BookmarkItem> stack, int id) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
