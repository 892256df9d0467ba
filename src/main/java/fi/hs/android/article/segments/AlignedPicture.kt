/*
 * Builds a picture body part that text paragraphs can wrap around. The constructor chooses the
 * left or right layout delegate from the alignment. After that, addUnlessFull collects at most
 * three paragraphs. data passes the article, the picture and the collected paragraph list to the
 * delegate.
 */
package fi.hs.android.article.segments

import android.content.Context
import com.fenravo.android.function.Reader
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyParagraphAlignedPictureDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.ui.EmbedWebView

open class AlignedPicture constructor(
    provider: ArticleDelegateProvider,
    private val picture: BoaPicture,
    alignment: ArticleBodyPart.Alignment,
    wrapper: Wrapper
) : DelegateBodyPart<ArticleBodyParagraphAlignedPictureDelegate.Data>(
    when (alignment) {
        ArticleBodyPart.Alignment.LEFT -> provider.articleBodyParagraphLeftAlignedPicture(wrapper)
        ArticleBodyPart.Alignment.RIGHT -> provider.articleBodyParagraphRightAlignedPicture(wrapper)
        // center alignment uses the left-aligned layout
        ArticleBodyPart.Alignment.CENTER -> provider.articleBodyParagraphLeftAlignedPicture(wrapper)
    },
    wrapper = wrapper
) {
    // Only addUnlessFull adds to this list, so it never holds more than three entries.
    private val paragraphs = mutableListOf<Reader<Context, CharSequence>>()

    override fun data(
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article
    ): ArticleBodyParagraphAlignedPictureDelegate.Data {
        return ArticleBodyParagraphAlignedPictureDelegate.Data(article, picture, paragraphs)
    }

    override val paragraphCount: Int
        get() = paragraphs.size

    // Returns whether the paragraph was accepted. With 2 stored, the check 2 < 3 passes and a
    // third is added. With 3 stored, it returns false and the caller keeps the paragraph.
    fun addUnlessFull(paragraph: Reader<Context, CharSequence>): Boolean {
        return (paragraphs.size < 3).also {
            if (it) paragraphs.add(paragraph)
        }
    }

}
