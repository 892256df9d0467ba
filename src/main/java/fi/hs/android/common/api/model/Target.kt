package fi.hs.android.common.api.model

/**
 * Where a ticker or teaser leads: an article of the app or a web page.
 */
sealed class Target {
    data class ArticleId(val articleId: String) : Target()
    data class Url(val url: String) : Target()
}
