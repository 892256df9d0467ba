/*
 * Declares what the widget reads from its data source, plus a mapper that turns feed query results
 * into widget news rows.
 */
package fi.hs.android.widget

import android.content.Context
import androidx.annotation.DrawableRes
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.Teaser
import info.ljungqvist.yaol.Observable

interface DataHandler {

    /**
     * Function-typed property; NewsWidget calls it once for each widget id it updates.
     */
    val update: () -> Unit
    fun setWidgetEnabled(enabled: Boolean)

    data class Weather(val city: String, val temperature: Int, @DrawableRes val weatherSymbolRes: Int?)
    data class NewsItem(val id: String, val title: String, val date: String)

    val newsItems: List<NewsItem>
    val weather: Weather?
}

fun newsItems(observable: Observable<out DbResult<out Feed>>, context: Context): Observable<List<DataHandler.NewsItem>?> =
        observable.map {
            // Failed results, missing items and feeds with no Teaser all map to null rather than
            // to an empty list; otherwise only the first 20 teasers are kept, so 35 teasers give
            // 20 rows.
            it.toOption()?.items?.filterIsInstance<Teaser>()?.takeIf(List<Teaser>::isNotEmpty)?.take(20)?.map {
                DataHandler.NewsItem(it.id, it.mainHeader, it.formattedDate(context))
            }
        }
