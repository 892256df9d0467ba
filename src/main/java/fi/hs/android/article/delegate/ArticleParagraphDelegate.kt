/*
 * Base delegate for paragraph rows: at bind time it turns the Data's reader into text using the
 * binding's context. It puts the text into the view a subclass supplies, and hides the whole row
 * when the text is empty. A file-level counter gives every Data a distinct HashCode.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.visible
import com.fenravo.android.function.Reader
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.LinkSelectionMovementMethod
import fi.hs.android.common.ui.textviews.CustomSpanTextView
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

// Incremented for every Data instance so that each paragraph gets its own hash code
private var dataId = 0

abstract class ArticleParagraphDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : ArticleDelegate<ArticleParagraphDelegate.Data, B>(inflater, wrapper) {

    /**
     * HashCode takes the counter value after it is incremented, so two Data built from the same
     * article and reader still get different values, while the data-class equals still compares
     * both fields.
     */
    data class Data(
        val article: Article,
        val textReader: Reader<Context, CharSequence>
    ) : HashCode by hashCodeOf(++dataId)

    override fun onBindData(binding: B, data: Data) {
        /**
         * The text is produced on each bind, not when Data is built, because the reader needs a
         * Context, which only the binding supplies here.
         */
        setViewContent(binding, data.textReader.invoke(binding.context))
    }

    private fun setViewContent(binding: B, sequence: CharSequence) {
        getParagraphView(binding).apply {
            // Empty text also clears any earlier text, so a recycled view never shows a stale
            // paragraph before it is hidden.
            if (sequence.isNotEmpty()) {
                text = sequence
                movementMethod = LinkSelectionMovementMethod
                binding.root.visible()
            } else {
                text = null
                binding.root.gone()
            }
        }
    }

    /**
     * Each subclass returns the CustomSpanTextView from its own binding type.
     */
    protected abstract fun getParagraphView(binding: B): CustomSpanTextView

}
