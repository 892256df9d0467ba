/*
 * Binds the ingress row. Building its Data is left to the abstract sub-header base, so this class
 * only hands that Data to the layout.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadSubheaderBinding

/**
 * The ingress under the title.
 */
class ArticleHeadSubHeaderDelegate(wrapper: Wrapper) :
    AbstractArticleHeadSubHeaderDelegate<ArticleHeadSubheaderBinding>(ArticleHeadSubheaderBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleHeadSubheaderBinding, data: Data) {
        binding.data = data
    }
}
