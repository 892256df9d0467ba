@file:JvmName("ArticleDefaultDelegateKt")

package fi.hs.android.article.delegate

import fi.hs.android.common.api.model.Article

fun defaultData(article: Article, id: Any, hasByLine: Boolean): ArticleDefaultDelegate.Data =
    DefaultData(article, id, hasByLine)

/**
 * Shorthand that assumes a byline is present.
 */
fun defaultData(article: Article, id: Any): ArticleDefaultDelegate.Data =
    DefaultData(article, id, true)
