/*
 * A pull quote as a body part. It takes its row delegate from the provider and, when asked for
 * data, pairs the article with its fixed text.
 */
package fi.hs.android.article.segments

import android.content.Context
import com.fenravo.android.function.Reader
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyCitationDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.EmbedWebView

/**
 * A pull quote of the body.
 */
class Citation(
    provider: ArticleDelegateProvider,
    val text: String,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleBodyCitationDelegate.Data>(provider.articleBodyCitation(wrapper), wrapper) {
    /**
     * The text is wrapped with Reader.pure because this Data takes a context-dependent value. The
     * file chooser listener is not used.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleBodyCitationDelegate.Data(article, Reader.pure<Context, CharSequence>(text))
}
