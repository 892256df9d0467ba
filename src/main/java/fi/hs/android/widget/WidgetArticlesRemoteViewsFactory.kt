/*
 * Supplies the article rows for the widget's flipper. onDataSetChanged copies
 * DataHandler.newsItems into newsItems, and the count, ids and views all read that copy. Until the
 * first copy is taken, a single loading row is shown.
 */
package fi.hs.android.widget

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.providers.ComponentProvider

class WidgetArticlesRemoteViewsFactory(

        private val context: Context,
        private val componentProvider: ComponentProvider,
        private val dataHandler: DataHandler

) : RemoteViewsService.RemoteViewsFactory {

    override fun onCreate() = Unit

    /**
     * Null only before the first onDataSetChanged, since DataHandler.newsItems is non-null.
     */
    var newsItems: List<DataHandler.NewsItem>? = null

    override fun onDataSetChanged() {
        newsItems = dataHandler.newsItems
    }

    override fun onDestroy() = Unit

    /**
     * A missing item hashes a null id, which gives 0.
     */
    override fun getItemId(pos: Int) = newsItems?.getOrNull(pos)?.id.hashCode().toLong()

    /**
     * Gives one slot for the loading row while nothing has been copied; an empty copy gives zero
     * rows.
     */
    override fun getCount() = newsItems?.size ?: 1

    override fun getViewAt(pos: Int) = newsItems?.let { items ->
        items.getOrNull(pos)?.let { newsItem ->
            RemoteViews(context.packageName, R.layout.widget_article).apply {
                setTextViewText(R.id.title, newsItem.title)
                setTextViewText(R.id.date, newsItem.date)
                // One-based position counter, e.g. pos 2 of 5 items reads 3/5.
                setTextViewText(R.id.counter, "${pos + 1}/${items.size}")
                // This fill-in intent is merged into the template that NewsWidget sets on the
                // flipper.
                setOnClickFillInIntent(R.id.article, componentProvider.createLaunchActivityIntent(context, newsItem.id, Action.Widget.value))
            }
        }
    } ?: RemoteViews(context.packageName, R.layout.widget_article).apply {
        setTextViewText(R.id.title, context.getString(R.string.widget_loading_label))
    }

    /**
     * Null makes the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun hasStableIds() = true
}
