/*
 * The three fixed pieces of a fact box, each a body part with its own row delegate from the
 * provider. The header and footer pass themselves as their data; the label pairs its text with
 * itself.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleFactBoxLabelDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.EmbedWebView

/** The top edge of a fact box. */
data class FactBoxHeader(
    val provider: ArticleDelegateProvider,
    val wrapper: Wrapper,
) : DelegateBodyPart<Any>(provider.articleFactBoxHeader(wrapper), wrapper) {
    /**
     * The part itself is the data. Being a data class, it equals any header built from the same
     * provider and wrapper.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article): Any = this
}

/** The bottom edge of a fact box. */
data class FactBoxFooter(
    val provider: ArticleDelegateProvider,
    val wrapper: Wrapper,
) : DelegateBodyPart<Any>(provider.articleFactBoxFooter(wrapper), wrapper) {
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article): Any = this
}

/** The label of a fact box. */
data class FactBoxLabel(
    val provider: ArticleDelegateProvider,
    val text: String,
    val wrapper: Wrapper,
) : DelegateBodyPart<ArticleFactBoxLabelDelegate.Data>(provider.articleFactBoxLabel(wrapper), wrapper) {
    /**
     * Example: two labels with the same provider, text and wrapper are equal, and so are the Data
     * objects built from them.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleFactBoxLabelDelegate.Data(text, this)
}
