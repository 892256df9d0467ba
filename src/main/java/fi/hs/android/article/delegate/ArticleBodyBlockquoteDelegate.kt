/*
 * Binds one block quote paragraph, reusing ArticleBodyCitationDelegate's Data. The text is built
 * from the row's context at bind time, and LinkSelectionMovementMethod is installed on the text
 * view once the text is set.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyBlockquoteBinding
import fi.hs.android.common.ui.LinkSelectionMovementMethod

/**
 * One paragraph of a block quote.
 */
class ArticleBodyBlockquoteDelegate(wrapper: Wrapper) :
    ArticleDelegate<ArticleBodyCitationDelegate.Data, ArticleBodyBlockquoteBinding>(ArticleBodyBlockquoteBinding::inflate, wrapper) {

    override fun onBindData(binding: ArticleBodyBlockquoteBinding, data: ArticleBodyCitationDelegate.Data) {
        // text is a function of Context, called on each bind with the context of this row's root
        // view.
        binding.blockquote.text = data.text.invoke(binding.root.context)
        binding.blockquote.movementMethod = LinkSelectionMovementMethod
    }
}
