package fi.hs.android.widget

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.widget.RemoteViewsService
import fi.hs.android.common.api.model.ArticleBase
import fi.hs.android.common.api.providers.ComponentProvider
import mu.KotlinLogging
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal val logger = KotlinLogging.logger {}

/**
 * The nearest city while location is enabled; with location off, an empty name.
 */
internal object CityNameJoiner : (String, Boolean) -> String {
    override fun invoke(nearestCity: String, locationEnabled: Boolean): String = if (locationEnabled) nearestCity else ""
}

/** The teaser's date as the widget row shows it, e.g. "12:30" today or "17 Dec" earlier. */
internal fun ArticleBase.formattedDate(context: Context): String =
    DateUtils.formatDateTime(context, date, if (DateUtils.isToday(date)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE)

/** The article rows of the widget's flipper. */
class WidgetArticlesRemoteViewsService : RemoteViewsService(), KoinComponent {
    private val componentProvider: ComponentProvider by inject()
    private val dataHandler: DataHandler by inject()

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        WidgetArticlesRemoteViewsFactory(applicationContext, componentProvider, dataHandler)
}

/** The weather row of the widget. */
class WidgetWeatherRemoteViewsService : RemoteViewsService(), KoinComponent {
    private val dataHandler: DataHandler by inject()

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        WidgetWeatherRemoteViewsFactory(applicationContext, dataHandler)
}
