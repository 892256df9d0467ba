package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleDividerThickBinding

/**
 * A thick line between parts of the article head.
 */
class ArticleDividerThickDelegate(wrapper: Wrapper) :
    ArticleDefaultDelegate<ArticleDividerThickBinding>(ArticleDividerThickBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleDividerThickBinding, data: Data) {
        binding.data = data
    }
}
