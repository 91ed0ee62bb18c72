package bookmark;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.database.BrowserDbManager;

/**
 * Bookmark tree helpers over BrowserDbManager for the places that show bookmarks outside the
 * bookmark screen (the home-screen widget).
 */
public class BookmarkRepository {

    private static volatile BookmarkRepository instance;

    /**
     * The order the bookmark screen saves: the highest sort value first, as
     * BookmarkAdapter.updateOrder gives the first row the largest value.
     */
    private final Comparator<BookmarkItem> comparator = new Comparator<BookmarkItem>() {
        @Override
        public int compare(BookmarkItem a, BookmarkItem b) {
            return Integer.compare(b.getSort(), a.getSort());
        }
    };

    private BookmarkRepository() {
    }

    public static BookmarkRepository getInstance() {
        if (instance == null) {
            synchronized (BookmarkRepository.class) {
                if (instance == null) {
                    instance = new BookmarkRepository();
                }
            }
        }
        return instance;
    }

    public Comparator<BookmarkItem> getComparator() {
        return comparator;
    }

    public static void sort(List<BookmarkItem> items, Comparator<BookmarkItem> comparator) {
        Collections.sort(items, comparator);
    }

    /**
     * Fills folders with the folders that hold item, from the top-level one down to its direct
     * parent; the item itself is not added. Stops at the root (id -1) or at a parent that is no
     * longer in the table.
     */
    public void collectParentFolders(ArrayList<BookmarkItem> folders, BookmarkItem item) {
        List<BookmarkItem> path = new ArrayList<>();
        int parentId = item.getParentId();
        while (parentId != -1) {
            List<BookmarkItem> parents = BrowserDbManager.getInstance().getBookmarkById(parentId);
            if (parents.isEmpty()) {
                break;
            }
            BookmarkItem parent = parents.get(0);
            path.add(parent);
            parentId = parent.getParentId();
        }
        Collections.reverse(path);
        folders.addAll(path);
    }
}
