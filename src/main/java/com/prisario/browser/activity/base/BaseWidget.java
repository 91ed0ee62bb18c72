/*
 * Base widget provider that makes sure each widget update broadcast carries a list of widget ids
 * before the framework handles it. onReceive first asks isUpdateAllowed, then fills in a missing
 * id list from getWidgetIds, and passes the intent on to AppWidgetProvider. getWidgetIds looks up,
 * and then caches, the ids of all widgets bound to the concrete subclass. Option changes go to
 * onUpdate for the one widget concerned.
 */
package com.prisario.browser.activity.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import util.DebugConfig;

public class BaseWidget extends AppWidgetProvider {
   /**
    * Built from the runtime subclass name, so log lines name the concrete widget.
    */
   protected final String tag = this.getClass().getSimpleName();
   private int[] widgetIds;

   /**
    * Looks the ids up on first use and returns the cached array after that. If the lookup threw,
    * the field is still null, so null is returned and the lookup runs again on the next call.
    */
   private int[] getWidgetIds(Context context) {
      if (this.widgetIds == null) {
         this.loadWidgetIds(context);
      }

      return this.widgetIds;
   }

   private void loadWidgetIds(Context context) {
      try {
         // The ComponentName is built from getClass(), so each subclass gets only the ids of its
         // own widgets.
         this.widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, this.getClass()));
         if (this.widgetIds == null) {
            this.widgetIds = new int[0];
         }
      } catch (Exception e) {
         DebugConfig.logError(this.tag, e);
      }

   }

   /**
    * Hook for subclasses. Returning false drops the update broadcast entirely, because onReceive
    * then returns before super.onReceive.
    */
   protected boolean isUpdateAllowed(Bundle extras) {
      return true;
   }

   @Override
   public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
      // A resize or options change is treated as an update of just that widget.
      this.onUpdate(context, appWidgetManager, new int[]{appWidgetId});
   }

   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      super.onDeleted(context, appWidgetIds);
   }

   @Override
   public void onDisabled(Context context) {
      super.onDisabled(context);
   }

   @Override
   public void onEnabled(Context context) {
      super.onEnabled(context);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
         Bundle extras = intent.getExtras();
         if (extras != null) {
            if (!this.isUpdateAllowed(extras)) {
               return;
            }

            // A broadcast that names no widgets gets all of this provider's ids under the key
            // AppWidgetProvider reads, so its default dispatch to onUpdate has ids to work with.
            if (extras.getIntArray("appWidgetIds") == null) {
               extras.putIntArray("appWidgetIds", this.getWidgetIds(context));
               intent.putExtras(extras);
            }
         } else {
            Bundle bundle = new Bundle();
            bundle.putIntArray("appWidgetIds", this.getWidgetIds(context));
            intent.putExtras(bundle);
         }
      }

      super.onReceive(context, intent);
   }

   @Override
   public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
      super.onRestored(context, oldWidgetIds, newWidgetIds);
   }
}
