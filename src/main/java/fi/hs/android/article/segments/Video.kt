/*
 * A body video. Its data carries only the video, so neither the article nor the file chooser
 * listener affects it. The model type is fully qualified because this class shares its name.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyVideoDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.EmbedWebView

/**
 * A video of the body.
 */
class Video(
    provider: ArticleDelegateProvider,
    private val video: fi.hs.android.common.api.model.Video,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleBodyVideoDelegate.Data>(provider.articleBodyVideo(wrapper), wrapper) {
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleBodyVideoDelegate.Data(video)
}
