/*
 * Base delegate for the section title row: it puts the Data's section title into the TextView a
 * subclass supplies and enables link handling. It shows the row only when that text is not blank.
 */
package fi.hs.android.article.delegate

import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.extensions.visibleIf
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.ui.LinkSelectionMovementMethod
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class ArticleTitleDelegate<B : ViewDataBinding>(
    inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
    wrapper: Wrapper
) : ArticleDelegate<ArticleTitleDelegate.Data, B>(inflater, wrapper) {

    /**
     * Data is not a data class, and its HashCode comes from sectionTitle alone, so two articles
     * with the same section title share a HashCode.
     */
    class Data(val article: Article, val sectionTitle: String) : HashCode by hashCodeOf(sectionTitle)

    override fun onBindData(binding: B, data: Data) {
        setViewContent(binding, data.sectionTitle)
    }

    private fun setViewContent(binding: B, sectionTitle: String?) {
        binding.getTitleView().apply {
            text = sectionTitle
            movementMethod = LinkSelectionMovementMethod
            // The check reads the text after it has been set, so a blank title such as "  " hides
            // the row.
            binding.root.visibleIf { !text.isNullOrBlank() }
        }
    }

    /**
     * Declared as an extension on B, so each subclass looks up the title view on its own binding
     * type.
     */
    protected abstract fun B.getTitleView(): TextView
}
