/*
 * A shortcut widget: a search bar plus buttons for incognito, bookmarks and history, and one slot
 * that shows either voice search or downloads. Each update builds a complete view on the
 * background executor, binds each button to a pending intent from ConfigManager, and sends it to
 * all given widget ids.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.prisario.browser.activity.base.BaseWidget;

import fast.explorer.web.browser.R;

import util.DebugConfig;

import executor.BackgroundExecutor;

import config.ConfigManager;

import config.ConfigManager;

import config.ConfigManager;

public class WidgetSearchShortcut extends BaseWidget {

    @Override
    protected boolean isUpdateAllowed(Bundle extras) {
        // An update is allowed for a broadcast carrying widget ids, or for one that sets the
        // search-shortcut-changed flag.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) || extras.getBoolean("widget_key_search_shortcut_changed", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The second flag marks the shortcut widget.
        ConfigManager.getInstance().updateWidgetEnabled(false, true, false);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateSearchShortcutWidget(context, appWidgetManager, appWidgetIds);
            }
        });
    }

    public void updateSearchShortcutWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            // With no widget instances there is nothing to update.
            return;
        }
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_shortcut);
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_bar_layout, ConfigManager.getSearchPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_traceless_layout, ConfigManager.getIncognitoPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_bookmark_layout, ConfigManager.getBookmarkPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_history_layout, ConfigManager.getHistoryPendingIntent(context));
            // Voice search and downloads share one slot. One layout and its spacer are made
            // visible, and the other pair is set to GONE so it takes no space. Both branches set
            // all four views, so the result does not depend on layout defaults.
            if (ConfigManager.getInstance().isVoiceSearchAvailable()) {
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_space, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_space, View.VISIBLE);
                // A click is bound only to the button that is visible.
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_mic_layout, ConfigManager.getVoiceSearchPendingIntent(context));
            } else {
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_space, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_space, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_download_layout, ConfigManager.getDownloadPendingIntent(context));
            }
            remoteViews.setImageViewResource(R.id.widget_search_shortcut_search_engine, ConfigManager.getSearchEngineIcon());
            // The new RemoteViews replace the earlier ones for every id in the array.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            // If building fails before this point, the error is logged and updateAppWidget is not
            // called.
            DebugConfig.logError(tag, e);
        }
    }

}
