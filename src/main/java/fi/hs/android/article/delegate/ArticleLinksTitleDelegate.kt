package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleLinksTitleBinding

/**
 * The heading above the related links; the data is the row's id.
 */
class ArticleLinksTitleDelegate(wrapper: Wrapper) :
    ArticleDelegate<Int, ArticleLinksTitleBinding>(ArticleLinksTitleBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleLinksTitleBinding, data: Int) = Unit
}
