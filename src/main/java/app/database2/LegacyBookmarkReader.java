/*
 * Reads bookmarks from two line-based text files in the app's private files directory, one holding
 * titles and one holding URLs. It pairs them line by line into BookmarkItem objects. It can delete
 * both files once their contents have been stored elsewhere.
 */
package app.database2;

import android.content.Context;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.IOUtil;

public class LegacyBookmarkReader {
    private Context context;

    public LegacyBookmarkReader(Context context) {
        this.context = context;
    }

    /**
     * Any exception is swallowed, and File.delete only returns false for a file that is absent, so
     * this can be called whether or not the files exist.
     */
    public void deleteLegacyFiles() {
        try {
            File fileDir = context.getFilesDir();
            new File(fileDir, "bookmarks").delete();
            new File(fileDir, "bookurl").delete();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when either file is absent. Otherwise each item takes one title line and then
     * one URL line, and the loop stops at whichever file ends first. For example, 5 titles and 3
     * URLs give 3 items, and the last 2 titles are dropped. An IOException returns the items
     * gathered so far.
     */
    public List<BookmarkItem> readBookmarks() {
        BufferedReader reader = null;
        BufferedReader urlReader = null;
        List<BookmarkItem> bookmarks = null;
        try {
            File fileDir = context.getFilesDir();
            File bookmarkFile = new File(fileDir, "bookmarks");
            File urlFile = new File(fileDir, "bookurl");
            if (bookmarkFile.exists() && urlFile.exists()) {
                bookmarks = new ArrayList<>();
                reader = new BufferedReader(new FileReader(bookmarkFile));
                urlReader = new BufferedReader(new FileReader(urlFile));
                while (true) {
                    String title = reader.readLine();
                    if (title != null) {
                        String url = urlReader.readLine();
                        if (url != null) {
                            BookmarkItem item = new BookmarkItem();
                            item.setTitle(title);
                            item.setUrl(url);
                            bookmarks.add(item);
                        } else {
                            return bookmarks;
                        }
                    } else {
                        return bookmarks;
                    }
                }
            }
            return null;
        } catch (IOException e) {
            // keep the bookmarks read before the error
            return bookmarks;
        } finally {
            // Runs on every exit path, including the returns inside the loop. The readers are
            // still null when the files were missing.
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(urlReader);
        }
    }
}
