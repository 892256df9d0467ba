/*
 * Body headings of two levels. Both turn their text and the article into the same title Data and
 * differ only in the delegate taken from the provider. The SectionTitle interface lets other code
 * treat both levels alike.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleTitleDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.EmbedWebView

/**
 * A heading inside the body; no paragraph spacing follows one.
 */
sealed interface SectionTitle

/** A main heading of the body. */
data class SectionTitle10(
    val provider: ArticleDelegateProvider,
    val content: String,
    val wrapper: Wrapper,
) : DelegateBodyPart<ArticleTitleDelegate.Data>(provider.articleBodySubtitle10(wrapper), wrapper), SectionTitle {
    /**
     * As a data class, SectionTitle10 is equal to another main heading with the same provider,
     * content and wrapper.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleTitleDelegate.Data(article, content)
}

/** A subheading of the body. */
class SectionTitle20(
    provider: ArticleDelegateProvider,
    val content: String,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleTitleDelegate.Data>(provider.articleBodySubtitle20(wrapper), wrapper), SectionTitle {
    /**
     * SectionTitle20 is a plain class, so two subheadings with equal content are still distinct
     * objects under equality.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleTitleDelegate.Data(article, content)
}
