/*
 * A full-width body picture. It holds one picture and, when asked for data, pairs it with the
 * article, ignoring the file chooser listener.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyPictureDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.ui.EmbedWebView

/**
 * A picture across the body's width.
 */
class Picture(
    provider: ArticleDelegateProvider,
    private val picture: BoaPicture,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleBodyPictureDelegate.Data>(provider.articleBodyPicture(wrapper), wrapper) {
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleBodyPictureDelegate.Data(article, picture)
}
