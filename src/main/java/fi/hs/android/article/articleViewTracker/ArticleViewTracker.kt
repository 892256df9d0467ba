package fi.hs.android.article.articleViewTracker

import android.content.Context

/**
 * Counts the articles read since the soft paywall was last shown or dismissed; the count survives
 * restarts.
 */
class ArticleViewTracker(context: Context) {

    private val preferences = context.getSharedPreferences("article_view_tracker", Context.MODE_PRIVATE)

    /**
     * Records one view and returns how many are recorded now.
     */
    fun addArticleView(): Int {
        val views = preferences.getStringSet(VIEWS_KEY, null).orEmpty() + System.nanoTime().toString()
        preferences.edit().putStringSet(VIEWS_KEY, views).apply()
        return views.size
    }

    fun clearArticleViews() {
        preferences.edit().remove(VIEWS_KEY).apply()
    }

    private companion object {
        const val VIEWS_KEY = "views"
    }
}
