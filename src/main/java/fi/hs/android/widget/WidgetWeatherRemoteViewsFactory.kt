/*
 * Supplies at most one weather row for the widget, taken from DataHandler on each data-set change,
 * and formats temperatures with an explicit sign for positive values.
 */
package fi.hs.android.widget

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService

class WidgetWeatherRemoteViewsFactory(

        val context: Context,
        val dataHandler: DataHandler

) : RemoteViewsService.RemoteViewsFactory {
    var weather: DataHandler.Weather? = null

    override fun onCreate() = Unit

    override fun onDataSetChanged() {
        weather = dataHandler.weather
    }

    override fun onDestroy() = Unit

    /**
     * A constant id is enough because there is at most one row.
     */
    override fun getItemId(pos: Int) = 0L

    /**
     * Zero rows while no weather is known, so the container shows nothing.
     */
    override fun getCount() = if (weather == null) 0 else 1

    override fun getViewAt(pos: Int) =
            RemoteViews(context.packageName, R.layout.widget_weather).apply {
                weather?.let {
                    setTextViewText(R.id.weatherText, "${it.city} ${it.temperature.formatTemperature()}")
                    when (it.weatherSymbolRes) {
                        // A null bitmap leaves the icon empty when the forecast has no symbol.
                        null -> setImageViewBitmap(R.id.weatherIcon, null)
                        else -> setImageViewResource(R.id.weatherIcon, it.weatherSymbolRes)
                    }
                }
            }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun hasStableIds() = true
}

/**
 * Only values above zero get a plus sign, e.g. 5 gives +5°, 0 gives 0° and -3 gives -3°.
 */
internal fun Int.formatTemperature(): String = buildString {
    if (this@formatTemperature > 0) append("+")
    append(this@formatTemperature)
    append("°")
}
