package fi.hs.android.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.database.Database
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription

/**
 * The widget's data: the teasers of the remote-config home screen widget feed and today's weather
 * for the weather page's place. While a widget is in use, each change of either is pushed to the
 * widgets' lists, which then read [newsItems] and [weather] again.
 */
class DataHandlerImpl(
    private val context: Context,
    db: Database,
    weatherProvider: WeatherProvider,
    remoteConfig: Observable<RemoteConfig>,
) : DataHandler {

    private val feed = remoteConfig.map { it.homeScreenWidgetEndpoint }.flatMap(FeedPageFunction(db))
    private val weatherToday = db.getWeatherToday(weatherProvider.cityCoordinatesObservable)
    private val newsItemsObservable = newsItems(feed, context)
    private val weatherObservable = weatherToday.map { toOption(it) }.map(WeatherObservableFunction(weatherProvider))

    private var subscriptions: List<Subscription> = emptyList()

    override val newsItems: List<DataHandler.NewsItem> get() = newsItemsObservable.value.orEmpty()
    override val weather: DataHandler.Weather? get() = weatherObservable.value

    /** Loads the feed and the weather again; a widget that asks for an update is in use. */
    override val update: () -> Unit = {
        if (subscriptions.isEmpty()) setWidgetEnabled(true)
        feed.reload(true)
        weatherToday.reload(true)
    }

    override fun setWidgetEnabled(enabled: Boolean) {
        subscriptions.forEach(Subscription::close)
        subscriptions = if (enabled) {
            listOf(
                newsItemsObservable.onChange { notifyWidgets(R.id.flipper) },
                weatherObservable.onChange { notifyWidgets(R.id.weatherContainer) },
            )
        } else {
            emptyList()
        }
    }

    private fun notifyWidgets(viewId: Int) {
        val manager = AppWidgetManager.getInstance(context)
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(ComponentName(context, NewsWidget::class.java)), viewId)
    }
}
