package fi.hs.android.article.articleViewTracker

import android.content.Context

/**
 * Counts the articles a reader without a subscription has opened since the soft paywall was last
 * shown; the count survives restarts.
 */
class ArticleViewTracker(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Counts one more view and returns the new count.
     */
    @Synchronized
    fun addArticleView(): Int {
        val views = preferences.getInt(KEY_VIEWS, 0) + 1
        preferences.edit().putInt(KEY_VIEWS, views).apply()
        return views
    }

    @Synchronized
    fun clearArticleViews() {
        preferences.edit().remove(KEY_VIEWS).apply()
    }

    private companion object {
        const val PREFERENCES = "article_view_tracker"
        const val KEY_VIEWS = "views"
    }
}
