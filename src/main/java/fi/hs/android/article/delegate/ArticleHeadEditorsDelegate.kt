/*
 * Head-editors delegate: it builds the default article data with a flag for whether the article
 * has a byline, and binds that data straight to the layout.
 */
package fi.hs.android.article.delegate

import com.fenravo.android.extensions.isTrue

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleHeadEditorsBinding
import fi.hs.android.common.api.model.Article

class ArticleHeadEditorsDelegate
constructor(
    wrapper: Wrapper,
) :
    ArticleDefaultDelegate<ArticleHeadEditorsBinding>(ArticleHeadEditorsBinding::inflate, wrapper) {

    // The flag comes from the byline's non-emptiness, a nullable Boolean when byLine is null,
    // resolved by isTrue.
    override fun data(article: Article, id: Any): ArticleDefaultDelegate.Data = defaultData(
        article,
        id,
        article.byLine?.isNotEmpty().isTrue()
    )

    override fun onBindData(binding: ArticleHeadEditorsBinding, data: ArticleDefaultDelegate.Data) {
        binding.data = data
    }
}
