package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleFactBoxFooterBinding

/**
 * The bottom edge of a fact box; the data is the row's id.
 */
class ArticleFactBoxFooterDelegate(wrapper: Wrapper) :
    ArticleDelegate<Any, ArticleFactBoxFooterBinding>(ArticleFactBoxFooterBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleFactBoxFooterBinding, data: Any) = Unit
}
