/*
 * Provides the home screen widget: onUpdate makes a tap on the widget layout send a broadcast with
 * a custom action back to this class. onReceive turns that broadcast into launching the search
 * activity built by SafeSearchNotifier.
 */
package com.pritario.feature.safesearch

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.browser.detect.SafeSearchNotifier
import app.core.SafeLog
import com.pritario.safesearch.R

open class SafeSearchAppWidgetProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "SSAppWidgetProvider"
        private const val WIDGET_TAP_ACTION = "safesearch_widget_click"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The base class handles the standard widget broadcasts first; only the custom tap action
        // launches search.
        super.onReceive(context, intent)
        if (WIDGET_TAP_ACTION == intent?.action) {
            context.startActivity(
                SafeSearchNotifier().createSearchIntent(
                    context,
                    "Widget"
                )
            )
            SafeLog.debug(TAG, "Search activity launched")
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val componentName: ComponentName =
            ComponentName(context, SafeSearchAppWidgetProvider::class.java)
        // javaClass targets the runtime class, so a subclass of this open provider receives its
        // own tap broadcast.
        val intent: Intent = Intent(context, javaClass)
        intent.action = WIDGET_TAP_ACTION
        val flag: Int = PendingIntent.FLAG_UPDATE_CURRENT
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated updates reuse one PendingIntent
        // and refresh its extras.
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(context, 0, intent, flag)

        val view: RemoteViews =
            RemoteViews(context.packageName, R.layout.search_widget_layout)
        view.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)
        // Updates every widget of this provider component at once instead of one by one through
        // appWidgetIds.
        appWidgetManager.updateAppWidget(componentName, view)
        SafeLog.debug(TAG, "Widget Updated")
    }
}
