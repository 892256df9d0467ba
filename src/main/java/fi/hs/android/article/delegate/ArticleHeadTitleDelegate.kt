/*
 * Binds the title row. The Data comes from the default delegate base, since data is not overridden
 * here, and binding only assigns it to the layout.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadTitleBinding

/**
 * The article's title.
 */
class ArticleHeadTitleDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleHeadTitleBinding>(ArticleHeadTitleBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleHeadTitleBinding, data: Data) {
        binding.data = data
    }
}
