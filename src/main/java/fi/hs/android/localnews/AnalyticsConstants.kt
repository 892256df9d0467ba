package fi.hs.android.localnews

import fi.hs.android.common.api.providers.Tag

/** Analytics actions of the local news box; the action names the box's content tag. */
object AnalyticsConstants {
    object Action {
        fun openArticle(tag: Tag?): String = "open_article_${tag?.id.orEmpty()}"
        fun showMore(tag: Tag?): String = "show_more_${tag?.id.orEmpty()}"
    }
}
