package fi.hs.android.article.delegate

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyParagraphBinding
import fi.hs.android.common.ui.textviews.CustomSpanTextView

/**
 * Binds a plain body paragraph, giving the shared paragraph base class this binding's paragraph
 * text view to work on.
 */
class ArticleBodyParagraphDelegate(wrapper: Wrapper) : ArticleParagraphDelegate<ArticleBodyParagraphBinding>(ArticleBodyParagraphBinding::inflate, wrapper = wrapper) {

    override fun getParagraphView(binding: ArticleBodyParagraphBinding): CustomSpanTextView = binding.paragraph
}
