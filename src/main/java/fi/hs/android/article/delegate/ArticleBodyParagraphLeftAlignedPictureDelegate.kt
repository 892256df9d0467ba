/*
 * Left-aligned picture version of the aligned picture delegate. It inflates its own binding and
 * points each base hook at a field of that binding, so the shared code reads the picture, flow
 * text and caption views from it and writes the article and picture variables into it.
 */
package fi.hs.android.article.delegate

import android.view.View
import android.widget.TextView
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyParagraphLeftAlignedPictureBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.ui.FlowTextView

class ArticleBodyParagraphLeftAlignedPictureDelegate(wrapper: Wrapper) : ArticleBodyParagraphAlignedPictureDelegate<ArticleBodyParagraphLeftAlignedPictureBinding>(
    ArticleBodyParagraphLeftAlignedPictureBinding::inflate,
    wrapper = wrapper
) {

    override fun getPictureView(binding: ArticleBodyParagraphLeftAlignedPictureBinding): View =
        binding.bodyPicture

    override fun getFlowTextView(binding: ArticleBodyParagraphLeftAlignedPictureBinding): FlowTextView =
        binding.flowText

    /**
     * The caption text view sits inside the nested pictureCaption binding, and the base bind step
     * gives it selectable links.
     */
    override fun getPictureCaptionView(binding: ArticleBodyParagraphLeftAlignedPictureBinding): TextView =
        binding.pictureCaption.text

    override fun setVarPicture(binding: ArticleBodyParagraphLeftAlignedPictureBinding, picture: BoaPicture) {
        binding.picture = picture
    }

    override fun setVarArticle(binding: ArticleBodyParagraphLeftAlignedPictureBinding, article: Article) {
        binding.article = article
    }
}
