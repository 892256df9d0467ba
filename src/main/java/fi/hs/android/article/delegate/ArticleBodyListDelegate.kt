/*
 * Binds one list item of an article body, numbered or bulleted, from a Data holding the item's
 * ordinal and a reader that builds its text from a Context. Both layouts put the text into the
 * binding and give the text view LinkSelectionMovementMethod; only the ordered layout also shows
 * the ordinal.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.context
import com.fenravo.android.function.Reader
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyListOrderedBinding
import fi.hs.android.article.databinding.ArticleBodyListUnorderedBinding
import fi.hs.android.common.ui.LinkSelectionMovementMethod
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

/**
 * Each Data construction bumps this counter, so every item gets a HashCode delegate built from its
 * own value, even if ordinal and text repeat.
 */
private var dataId = 0

abstract class ArticleBodyListDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : ArticleDelegate<ArticleBodyListDelegate.Data, B>(
    inflater,
    wrapper = wrapper
) {

    open class AbstractUnordered(wrapper: Wrapper) : ArticleBodyListDelegate<ArticleBodyListUnorderedBinding>(
        ArticleBodyListUnorderedBinding::inflate,
        wrapper = wrapper
    ) {

        override fun onBindData(binding: ArticleBodyListUnorderedBinding, data: Data) {
            binding.paragraph = data.paragraph(binding.context)
            binding.textView.movementMethod = LinkSelectionMovementMethod
        }
    }

    open class AbstractOrdered(wrapper: Wrapper) : ArticleBodyListDelegate<ArticleBodyListOrderedBinding>(
        ArticleBodyListOrderedBinding::inflate,
        wrapper = wrapper
    ) {

        override fun onBindData(binding: ArticleBodyListOrderedBinding, data: Data) {
            // An ordinal of 3 is shown as "3.".
            binding.ordinal = "${data.ordinal}."
            binding.paragraph = data.paragraph(binding.context)
            binding.textView.movementMethod = LinkSelectionMovementMethod
        }
    }

    /**
     * The text is read only at bind time, using the binding's context.
     */
    data class Data(
        val ordinal: Int,
        val paragraph: Reader<Context, CharSequence>
    ) : HashCode by hashCodeOf(++dataId)
}
