/*
 * Binds a header row that shows one title, inflated with an optional style applied. The content
 * view's width is set once, when the binding is created, from a dimension resource. Each later
 * bind only changes the title.
 */
package fi.hs.android.news.segment

import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.annotation.StyleRes
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.setLayoutParamsWidth
import fi.hs.android.news.databinding.NewsListGenericHeaderBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme
import fi.hs.android.recyclerviewsegment.hashCodeOf

class GenericListHeaderDelegate(@StyleRes styleRes: Int?, @DimenRes private val layoutWidth: Int) : BindingDelegate<GenericListHeaderDelegate.Data, NewsListGenericHeaderBinding>(bindingInflaterWithTheme(NewsListGenericHeaderBinding::inflate, styleRes)) {

    override fun initBinding(root: ViewGroup, binding: NewsListGenericHeaderBinding) {
        super.initBinding(root, binding)
        // layoutWidth is a dimension resource id, so it is converted to pixels for the current
        // display before being applied.
        binding.content.setLayoutParamsWidth(binding.context.resources.getDimensionPixelSize(layoutWidth))
    }

    override fun onBind(binding: NewsListGenericHeaderBinding, value: Data) {
        binding.title = value.title
    }

    /**
     * The HashCode implementation is built from id only, so the title does not affect it.
     */
    data class Data(private val id: Int, val title: String) : HashCode by hashCodeOf(id)
}
