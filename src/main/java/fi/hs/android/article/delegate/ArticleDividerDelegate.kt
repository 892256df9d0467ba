/*
 * Creates divider rows, each with a new id from a counter shared by all instances of this class.
 * Binding does nothing, since a divider has no variable content.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleDividerBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.recyclerviewsegment.Visibility

/**
 * A thin line between parts; each data is a row of its own.
 */
class ArticleDividerDelegate(wrapper: Wrapper) :
    ArticleDelegate<ArticleDividerDelegate.Data, ArticleDividerBinding>(ArticleDividerBinding::inflate, wrapper) {

    /**
     * Always visible; the id keeps two dividers of one article distinct as data-class values.
     */
    data class Data(val article: Article, val id: Int) : Visibility by Visibility.create(true)

    /**
     * Example: the first two calls in a process give ids 0 and 1, even for the same article, so
     * separate calls never yield equal Data.
     */
    fun data(article: Article): Data = Data(article, nextId++)

    override fun onBindData(binding: ArticleDividerBinding, data: Data) = Unit

    private companion object {
        var nextId = 0
    }
}
