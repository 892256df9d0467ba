/*
 * An iframe body part. Its data ignores the article; it carries only the URL utilities, the reload
 * trigger and the iframe given at construction, plus the listener passed at call time.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyEmbeddedDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.ui.EmbedWebView

/**
 * Embedded web content (an iframe) of the body.
 */
class Embedded(
    provider: ArticleDelegateProvider,
    private val urlUtils: UrlUtils,
    private val iframe: ArticleBodyPart.IFrame,
    private val reloadTrigger: ArticleReloadTrigger,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleBodyEmbeddedDelegate.Data>(provider.articleBodyEmbedded(wrapper), wrapper) {
    /**
     * The file chooser listener arrives with each call rather than at construction, so the Data
     * uses whichever listener the caller passes now.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleBodyEmbeddedDelegate.Data(urlUtils, fileChooserListener, iframe, reloadTrigger)
}
