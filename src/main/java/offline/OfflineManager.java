package offline;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.FileUtil;

/**
 * Web pages saved for reading offline: web archives (".mht") in the app's "Offline" folder.
 */
public class OfflineManager {

    private static final OfflineManager INSTANCE = new OfflineManager();

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    private File getFolder() {
        return new File(FileUtil.getRootDir(), "Offline");
    }

    /**
     * Saves the page of the web view under its title (the host when it has none); a name already
     * used gets a number. The web view writes the archive in the background.
     */
    public void saveOffline(WebView webView) {
        if (webView == null) {
            return;
        }
        File folder = getFolder();
        folder.mkdirs();
        String name = webView.getTitle();
        if (TextUtils.isEmpty(name) && webView.getUrl() != null) {
            name = Uri.parse(webView.getUrl()).getHost();
        }
        name = TextUtils.isEmpty(name) ? "page" : name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (name.length() > 80) {
            name = name.substring(0, 80);
        }
        File file = new File(folder, name + ".mht");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "(" + i + ").mht");
        }
        webView.saveWebArchive(file.getAbsolutePath());
    }

    /**
     * The saved pages, by "fileName" (A to Z), "totalSize" (largest first) or anything else by
     * date (newest first).
     */
    public List<File> query(String sortBy) {
        File[] files = getFolder().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".mht");
            }
        });
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Comparator<File> comparator;
        if ("fileName".equals(sortBy)) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
        } else if ("totalSize".equals(sortBy)) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.length(), a.length());
                }
            };
        } else {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            };
        }
        Collections.sort(list, comparator);
        return list;
    }

    public void remove(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
