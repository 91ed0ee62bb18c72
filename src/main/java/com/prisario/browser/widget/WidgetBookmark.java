/*
 * A home screen widget that shows a bookmark list you can browse. The folder path is kept in a
 * static stack shared with BookmarkRemoteViewsService. A tap on a folder row pushes onto the stack
 * and a tap on the back row pops it. Move, delete and rename broadcasts adjust the stack to match
 * the bookmark data. Each change that alters the stack calls notifyBookmarkWidget to redraw. On an
 * update, the item count is read on a background executor. The RemoteViews are then built on the
 * handler, with the list adapter and a broadcast template that each row's fill-in intent
 * completes.
 */
package com.prisario.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.base.BaseWidget;

import fast.explorer.web.browser.R;

import util.AppHandler;
import config.ConfigManager;
import util.DebugConfig;

import java.util.ArrayList;
import java.util.Stack;

import bookmark.BookmarkRepository;

import executor.BackgroundExecutor;

import config.ConfigManager;
import config.ConfigManager;

import config.ConfigManager;

public class WidgetBookmark extends BaseWidget {

    /**
     * The top entry is the folder on screen, and an empty stack means the root. The list factory,
     * the count query and the receiver all read or change it.
     */
    public static Stack<BookmarkItem> folderStack = new Stack<>();

    @Override
    protected boolean isUpdateAllowed(Bundle extras) {
        // An update is allowed for a broadcast carrying widget ids, or for an app broadcast that
        // sets the bookmark-changed flag.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) || extras.getBoolean("widget_key_bookmark_changed", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // ConfigManager is initialized here if needed, before the calls below use it.
        if (!ConfigManager.getInstance().isInitialized()) {
            ConfigManager.getInstance().initialize();
        }

        // The third flag marks the bookmark widget. The search bar passes the first flag and the
        // shortcut widget the second.
        ConfigManager.getInstance().updateWidgetEnabled(false, false, true);

        ConfigManager.getInstance().notifyBookmarkWidget();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // BaseWidget handles the intent first. The actions below are the fill-in actions set by
        // the list rows, plus the move, delete and rename notifications.
        super.onReceive(context, intent);
        // May be null for intents without the extra, which is why every branch checks it.
        BookmarkItem bookmarkItem = intent.getParcelableExtra("widget_key_data");
        if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK".equals(intent.getAction())) {
            if (bookmarkItem != null) {
                context.startActivity(ConfigManager.getOpenUrlIntent(context, bookmarkItem.getUrl()));
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER".equals(intent.getAction())) {
            // 点击了书签文件夹
            if (bookmarkItem != null) {
                // The pushed folder becomes the one on screen, and the redraw lists its contents
                // with a back row.
                folderStack.push(bookmarkItem);
                ConfigManager.getInstance().notifyBookmarkWidget();
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK".equals(intent.getAction())) {
            // 点击了返回
            if (bookmarkItem != null) {
                // This check keeps pop from throwing EmptyStackException on a back tap that
                // arrives after the stack is already empty.
                if (!folderStack.isEmpty()) {
                    folderStack.pop();
                    ConfigManager.getInstance().notifyBookmarkWidget();
                }
            }

        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE".equals(intent.getAction())) {
            // 移动成功
            if (bookmarkItem != null && bookmarkItem.getType() == 1) {
                // Only folders (type 1) are handled. The moved folder's parent chain is collected,
                // and the widget redraws only when syncMovedFolders reports a change to the stack.
                ArrayList<BookmarkItem> folders = new ArrayList<>();
                BookmarkRepository.getInstance().collectParentFolders(folders, bookmarkItem);
                if (ConfigManager.syncMovedFolders(WidgetBookmark.folderStack, folders)) {
                    // 同步stack的folder
                    ConfigManager.getInstance().notifyBookmarkWidget();
                }
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE".equals(intent.getAction())) {
            if (bookmarkItem != null) {
                // The widget redraws only when removeDeletedFolder returns true for the deleted
                // folder.
                if (ConfigManager.removeDeletedFolder(WidgetBookmark.folderStack, bookmarkItem)) {
                    ConfigManager.getInstance().notifyBookmarkWidget();
                }
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME".equals(intent.getAction())) {
            // Only the current folder matters, because its title is the label of the back row.
            BookmarkItem stackItem = folderStack.isEmpty() ? null : folderStack.peek();
            boolean differentName = false;
            if (bookmarkItem != null && stackItem != null && bookmarkItem.getId() == stackItem.getId()) {
                // The titles differ when exactly one of them is null. Otherwise they are compared
                // with equals. Example: new "Work" against old null gives true; null against null
                // gives false.
                if ((bookmarkItem.getTitle() == null && stackItem.getTitle() != null) || (bookmarkItem.getTitle() != null && stackItem.getTitle() == null)) {
                    differentName = true;
                } else {
                    differentName = bookmarkItem.getTitle() != null && !bookmarkItem.getTitle().equals(stackItem.getTitle());
                }
            }
            if (differentName) {
                // The stack entry is changed in place, so the next back row shows the new title.
                stackItem.setTitle(bookmarkItem.getTitle());
                ConfigManager.getInstance().notifyBookmarkWidget();
            }
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The count query runs off the caller's thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateBookmarkWidget(context, appWidgetManager, appWidgetIds);
            }
        });
    }

    public void updateBookmarkWidget(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        try {
            int count;
            if (BookmarkRemoteViewsService.folderMode) {
                // Uses the same root value of -1 as the list factory when the stack is empty.
                count = ConfigManager.getInstance().getBookmarkCount(folderStack.isEmpty() ? -1 : folderStack.peek().getId());
            } else {
                count = ConfigManager.getInstance().getAllBookmarkCount();
            }
            // The count is captured, and the views are built and pushed on AppHandler's thread.
            // Exceptions thrown inside this lambda are not caught by the try below.
            AppHandler.getInstance().post(() -> {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
                remoteViews.setTextViewText(R.id.widget_bookmark_count, count + " " + context.getString(R.string.bookmarks));
                Intent intent = new Intent(context, BookmarkRemoteViewsService.class);
                // The data URI is taken before the ids are added, so it encodes only the service
                // component.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                // The id array is put under the single-id key, and the service reads it back with
                // getIntArrayExtra.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
                remoteViews.setRemoteAdapter(R.id.widget_bookmark_list, intent);
                remoteViews.setTextViewText(R.id.widget_bookmark_empty, context.getString(R.string.no_data_bookmark));
                remoteViews.setEmptyView(R.id.widget_bookmark_list, R.id.widget_bookmark_empty);
                Intent pendingIntentTemplate = new Intent(context, WidgetBookmark.class);
                // Each update uses a fresh request code, with FLAG_UPDATE_CURRENT passed through
                // getPendingIntentFlags.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ConfigManager.nextRequestCode(),
                        pendingIntentTemplate, ConfigManager.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setPendingIntentTemplate(R.id.widget_bookmark_list, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                // This makes the factory run onDataSetChanged, so rows reload even when the
                // adapter intent is unchanged.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_bookmark_list);
            });
        } catch (Exception e) {
            DebugConfig.logError(tag, e);
        }

    }
}
