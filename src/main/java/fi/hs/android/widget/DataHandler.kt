package fi.hs.android.widget

import androidx.annotation.DrawableRes

interface DataHandler {

    val update: () -> Unit
    fun setWidgetEnabled(enabled: Boolean)

    /**
     * weatherSymbolRes is null when there is no icon to show, and the widget then clears its icon.
     */
    data class Weather(val city: String, val temperature: Int, @DrawableRes val weatherSymbolRes: Int?)
    data class NewsItem(val id: String, val title: String, val date: String)

    val newsItems: List<NewsItem>
    val weather: Weather?
}
