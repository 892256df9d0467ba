/*
 * Home-screen widget provider that connects each widget instance to two remote-view services, one
 * for article rows and one for weather, and passes lifecycle changes to the injected DataHandler.
 * onEnabled and onDisabled switch data handling on and off, while onUpdate rebuilds the layout for
 * every widget id, attaches click intents and then asks DataHandler to refresh. The remaining
 * overrides only log after the superclass runs.
 */
package fi.hs.android.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import fi.hs.android.common.api.providers.ComponentProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NewsWidget : AppWidgetProvider(), KoinComponent {

    private val componentProvider: ComponentProvider by inject()
    private val dataHandler: DataHandler by inject()

    /**
     * The system calls this when the first instance of the widget is placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        logger.debug("Widget Provider enabled. Starting job services to update widget")
        dataHandler.setWidgetEnabled(true)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        logger.debug { "onUpdate ${appWidgetIds.contentToString()}" }
        appWidgetIds.forEach { appWidgetId ->

            val views = RemoteViews(context.packageName, R.layout.widget_layout)
            // The flipper gets its rows from WidgetArticlesRemoteViewsService; a tap on a row
            // fills in the template set next.
            views.setRemoteAdapter(R.id.flipper, Intent(context, WidgetArticlesRemoteViewsService::class.java))
            // Each row's fill-in intent from WidgetArticlesRemoteViewsFactory is merged into this
            // template; FLAG_UPDATE_CURRENT lets a matching pending intent take the new extras.
            views.setPendingIntentTemplate(
                    R.id.flipper,
                    PendingIntent.getActivity(context, 0, componentProvider.createLaunchActivityIntentTemplate(context), PendingIntent.FLAG_UPDATE_CURRENT))
            // The weather container gets its single row from WidgetWeatherRemoteViewsService.
            views.setRemoteAdapter(R.id.weatherContainer, Intent(context, WidgetWeatherRemoteViewsService::class.java))
            // A tap elsewhere on the widget opens the front activity.
            views.setOnClickPendingIntent(
                    R.id.container,
                    PendingIntent.getActivity(context, 0, componentProvider.createFrontActivityIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)
            )

            appWidgetManager.updateAppWidget(appWidgetId, views)
            // Runs inside the loop, so three widget ids trigger three refresh calls.
            dataHandler.update()
        }
    }

    /**
     * The system calls this when the last instance is removed; data handling is switched off
     * before the superclass runs.
     */
    override fun onDisabled(context: Context) {
        dataHandler.setWidgetEnabled(false)
        super.onDisabled(context)
        logger.debug("Widget Provider disabled. Job service cancelled.")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        logger.debug { "onDeleted" }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        logger.debug { "onRestored" }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        logger.debug { "onReceive" }
    }
}
