/*
 * Supplies the rows of the bookmark widget's list. The service hands the host a factory that, on
 * each data refresh, reads the folder on top of WidgetBookmark.folderStack. In folder mode it
 * loads that folder's subfolders and bookmarks; otherwise it loads every bookmark. Both lists are
 * sorted with the repository comparator. Rows are laid out as an optional back row, then folders,
 * then bookmarks. Each row carries a fill-in intent with an action and the item, so a click
 * reaches WidgetBookmark's receiver.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import app.util.ListUtils;

import java.util.Comparator;
import java.util.List;

import image.ImageLoader;

import bookmark.BookmarkRepository;

import config.ConfigManager;

public class BookmarkRemoteViewsService extends RemoteViewsService {
    /**
     * Static switch, also read by WidgetBookmark when it counts items. True browses one folder
     * level at a time; false shows one flat list of all bookmarks.
     */
    public static boolean folderMode = true;

    private int[] appWidgetIds;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Kept so ImageLoader can refresh these widgets once an icon arrives. It is null when the
        // intent carries no ids, and then icon loading is skipped.
        appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) : null;
        return new BookmarkRemoteViewsFactory();
    }

    private class BookmarkRemoteViewsFactory implements RemoteViewsFactory {

        private List<BookmarkItem> bookmarks;
        private List<BookmarkItem> folders;
        private boolean showBackItem;

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // The top of the stack is the folder on screen. An empty stack means the root, which
            // is passed as -1 below.
            BookmarkItem bookmarkFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            if (folderMode) {
                // The first argument picks the kind of item: 1 for folders and 0 for bookmarks,
                // the same values getViewAt tests with getType().
                folders = ConfigManager.getInstance().getBookmarks(1, bookmarkFolder == null ? -1 : bookmarkFolder.getId());
                bookmarks = ConfigManager.getInstance().getBookmarks(0, bookmarkFolder == null ? -1 : bookmarkFolder.getId());
            } else {
                bookmarks = ConfigManager.getInstance().getAllBookmarks();
                // With folders left null, getCount and getViewAt fall through to the
                // bookmarks-only paths.
                folders = null;
            }
            Comparator<BookmarkItem> comparator = BookmarkRepository.getInstance().getComparator();
            if (!ListUtils.isEmpty(folders)) {
                BookmarkRepository.sort(folders, comparator);
            }
            if (!ListUtils.isEmpty(bookmarks)) {
                BookmarkRepository.sort(bookmarks, comparator);
            }

            // Only bookmarks with no cached icon are requested. Until one is cached, getViewAt
            // draws the day or night fallback icon for that row.
            if (!ListUtils.isEmpty(bookmarks) && appWidgetIds != null) {
                // 加载书签图片
                for (BookmarkItem bookmark : bookmarks) {
                    if (!ConfigManager.getInstance().getIconCache().containsKey(bookmark.getUrl())) {
                        ImageLoader.loadIcon(getApplicationContext(), bookmark, appWidgetIds);
                    }
                }
            }

            if (folderMode) {
                // A back row is shown only when the widget is inside a folder, never at the root
                // or in flat mode.
                showBackItem = bookmarkFolder != null;
            } else {
                showBackItem = false;
            }

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // Example: inside a folder with 2 subfolders and 3 bookmarks, the count is 2 + 3 + 1 =
            // 6.
            return (folders == null ? 0 : folders.size()) + (bookmarks == null ? 0 : bookmarks.size()) + (showBackItem ? 1 : 0);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.widget_bookmark_item);
            // The stack is read again here, so the back row also needs a non-empty stack at render
            // time. Its label and extra come from the folder being left.
            BookmarkItem bookmarkFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            if (position == 0 && showBackItem && bookmarkFolder != null) {
                view.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                view.setTextViewText(R.id.widget_bookmark_item_title, "上一页: " + bookmarkFolder.getTitle());
                Intent fillIntent = new Intent();
                fillIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK");
                // WidgetBookmark only checks that this extra is non-null before it pops the stack.
                fillIntent.putExtra("widget_key_data", bookmarkFolder);
                view.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, fillIntent);
                return view;
            }

            BookmarkItem item;
            if (showBackItem) {
                // Shifts past the back row so that 0 indexes the first folder or bookmark.
                position--;
            }
            // 如果position比folders.size小 显示folder
            if (ListUtils.isEmpty(folders) || ListUtils.isEmpty(bookmarks)) {
                // When either list is empty, the row comes from the other list. Folders are used
                // only in folder mode, and null is returned when both lists are empty.
                if (!ListUtils.isEmpty(bookmarks)) {
                    item = bookmarks.get(position);
                } else if (!ListUtils.isEmpty(folders) && folderMode) {
                    item = folders.get(position);
                } else {
                    return null;
                }
            } else {
                // Example: 2 folders, 3 bookmarks and a back row. Position 4 becomes 3, which is
                // not below 2, so the row is bookmarks.get(1).
                if (position < folders.size()) { // size 为2 0 1
                    item = folders.get(position);
                } else {
                    item = bookmarks.get(position - folders.size());
                }
            }
            Intent fillIntent = new Intent();
            // Type 0 is a bookmark. Any other type is drawn and routed as a folder.
            if (item.getType() == 0) {
                fillIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
                Bitmap bitmap = ConfigManager.getInstance().getIconCache().get(item.getUrl());
                // A missing or recycled bitmap cannot be drawn, so the theme picks a fallback
                // drawable.
                if (bitmap == null || bitmap.isRecycled()) {
                    view.setImageViewResource(R.id.widget_bookmark_item_icon, ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
                } else {
                    view.setImageViewBitmap(R.id.widget_bookmark_item_icon, bitmap);
                }
            } else {
                view.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                fillIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER");
            }
            view.setTextViewText(R.id.widget_bookmark_item_title, item.getTitle());
            // WidgetBookmark reads the parcelled item back under this same key for every action.
            fillIntent.putExtra("widget_key_data", item);
            view.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, fillIntent);
            return view;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions; hasStableIds reports them as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
