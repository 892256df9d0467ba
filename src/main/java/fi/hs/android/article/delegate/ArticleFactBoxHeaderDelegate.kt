package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleFactBoxHeaderBinding

/**
 * The top edge of a fact box; the data is the row's id.
 */
class ArticleFactBoxHeaderDelegate(wrapper: Wrapper) :
    ArticleDelegate<Any, ArticleFactBoxHeaderBinding>(ArticleFactBoxHeaderBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleFactBoxHeaderBinding, data: Any) = Unit
}
