/*
 * Adapts the shared aligned-picture delegate to the right-aligned layout. Each override hands the
 * base class one view or binding variable from the generated binding, so the base can work with
 * the picture, flowing text and caption without knowing the concrete layout.
 */
package fi.hs.android.article.delegate

import android.view.View
import android.widget.TextView

import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyParagraphRightAlignedPictureBinding
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.ui.FlowTextView

/**
 * The generated binding's inflate reference is passed to the base together with the wrapper.
 */
class ArticleBodyParagraphRightAlignedPictureDelegate
constructor(wrapper: Wrapper) : ArticleBodyParagraphAlignedPictureDelegate<ArticleBodyParagraphRightAlignedPictureBinding>(
    ArticleBodyParagraphRightAlignedPictureBinding::inflate, wrapper
) {

    override fun getPictureView(binding: ArticleBodyParagraphRightAlignedPictureBinding): View {
        return binding.bodyPicture
    }

    override fun getFlowTextView(binding: ArticleBodyParagraphRightAlignedPictureBinding): FlowTextView {
        return binding.flowText
    }

    override fun getPictureCaptionView(binding: ArticleBodyParagraphRightAlignedPictureBinding): TextView {
        // The caption is an included layout, so its text view is reached through the nested
        // binding.
        return binding.pictureCaption.text
    }

    override fun setVarPicture(binding: ArticleBodyParagraphRightAlignedPictureBinding, picture: BoaPicture) {
        // Sets a data-binding variable that the layout's expressions read the picture from.
        binding.picture = picture
    }

    override fun setVarArticle(binding: ArticleBodyParagraphRightAlignedPictureBinding, article: Article) {
        binding.article = article
    }
}
