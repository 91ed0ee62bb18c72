/*
 * A search bar widget: one tappable bar with hint text and the current search engine icon, which
 * opens search through a pending intent from ConfigManager. Updates are built on the background
 * executor and sent to all given widget ids at once.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.prisario.browser.activity.base.BaseWidget;

import fast.explorer.web.browser.R;

import util.DebugConfig;

import executor.BackgroundExecutor;

import config.ConfigManager;

import config.ConfigManager;

public class WidgetSearchBar extends BaseWidget {

    @Override
    protected boolean isUpdateAllowed(Bundle extras) {
        // An update is allowed for a broadcast carrying widget ids, or for one that sets the
        // search-bar-changed flag.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) || extras.getBoolean("widget_key_search_bar_changed", false);
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        // The first flag marks the search bar widget.
        ConfigManager.getInstance().updateWidgetEnabled(true, false, false);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateSearchBarWidget(context, appWidgetManager, appWidgetIds);
            }
        });
    }

    public void updateSearchBarWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no widget instances there is nothing to update.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_bar);
            remoteViews.setOnClickPendingIntent(R.id.layout_widget_search_bar, ConfigManager.getSearchPendingIntent(context));
            remoteViews.setTextViewText(R.id.widget_search_bar_text, context.getString(R.string.main_url_hint));
            // The engine icon is looked up on every update, so a change of engine shows after the
            // next update.
            remoteViews.setImageViewResource(R.id.widget_search_bar_search_engine, ConfigManager.getSearchEngineIcon());
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e) {
            DebugConfig.logError(tag, e);
        }
    }
}
