/*
 * Lays out a picture next to text made of several paragraphs in one FlowTextView, with subclasses
 * supplying the concrete binding's views and variables. initBinding adds a layout listener on the
 * picture view that redraws the flow text when the picture's bounds change. onBindData sets the
 * picture and article variables, makes the caption's links selectable, and joins the paragraph
 * readers into one text. Items are told apart by the picture id.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.context
import com.fenravo.android.function.Reader
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.ui.FlowTextView
import fi.hs.android.common.ui.LinkSelectionMovementMethod
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

abstract class ArticleBodyParagraphAlignedPictureDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : ArticleDelegate<ArticleBodyParagraphAlignedPictureDelegate.Data, B>(
    inflater,
    wrapper = wrapper
) {

    override fun initBinding(root: ViewGroup, binding: B) {
        super.initBinding(root, binding)

        // The flow text is invalidated only when at least one of the four bounds differs, not on
        // every layout pass.
        getPictureView(binding).addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                getFlowTextView(binding).invalidate()
            }
        }
    }

    override fun onBindData(binding: B, data: Data) {
        setVarPicture(binding, data.picture)
        setVarArticle(binding, data.article)

        getPictureCaptionView(binding).movementMethod = LinkSelectionMovementMethod

        val paragraphs = data.paragraphs

        var content = SpannableStringBuilder()

        // Paragraphs are separated by one blank line: readers giving "A", "B" and "C" produce
        // "A\n\nB\n\nC", and an empty list leaves the content empty.
        paragraphs.forEachIndexed { index, paragraph ->
            if (index > 0) content.append("\n\n")
            // append returns the same builder, so the reassignment keeps the same object.
            content = content.append(paragraph(binding.context))
        }

        getFlowTextView(binding).content = content
    }

    /**
     * Hooks that map the base logic onto each subclass's binding fields.
     */
    abstract fun getPictureView(binding: B): View

    abstract fun getFlowTextView(binding: B): FlowTextView

    abstract fun getPictureCaptionView(binding: B): TextView

    abstract fun setVarArticle(binding: B, article: Article)

    abstract fun setVarPicture(binding: B, picture: BoaPicture)

    data class Data(
        val article: Article,
        val picture: BoaPicture,
        val paragraphs: List<Reader<Context, CharSequence>>
    ) : HashCode by hashCodeOf(picture.id)
}
