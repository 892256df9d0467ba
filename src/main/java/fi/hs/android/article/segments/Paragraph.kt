/*
 * A body part for a single paragraph, shown through the article paragraph delegate.
 */
package fi.hs.android.article.segments

import android.content.Context
import com.fenravo.android.function.Reader
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleParagraphDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.EmbedWebView

class Paragraph(
    provider: ArticleDelegateProvider,
    paragraph: Reader<Context, CharSequence>,
    wrapper: Wrapper,
) : DelegateBodyPart<ArticleParagraphDelegate.Data>(provider.articleBodyParagraph(wrapper), wrapper) {
    /**
     * Always counts as one paragraph.
     */
    override val paragraphCount: Int = 1
    val paragraph: Reader<Context, CharSequence> = paragraph
    /**
     * Pairs the article with the paragraph text; the file chooser listener is not used.
     */
    override fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article) =
        ArticleParagraphDelegate.Data(article, paragraph)
}
