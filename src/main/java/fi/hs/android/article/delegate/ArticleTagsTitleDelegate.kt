/*
 * Shows the fixed heading above the tags. Its layout needs nothing from the data, so binding does
 * nothing.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleTagsTitleBinding

/**
 * The heading above the article's tags.
 */
class ArticleTagsTitleDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleTagsTitleBinding>(ArticleTagsTitleBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleTagsTitleBinding, data: Data) = Unit
}
