/*
 * Builds the divider delegate from a theme pair, theming its inflater with the first value. Every
 * bind sets the divider to neither negative nor highlighted, whatever item is bound.
 */
package fi.hs.android.news

import fi.hs.android.news.databinding.NewsTeaserGroupDividerBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

object SectionListDividerDelegateFactory : (Pair<Int?, Int>) -> BindingDelegate<Any, NewsTeaserGroupDividerBinding> {
    override fun invoke(theme: Pair<Int?, Int>) =
        SectionListDividerBindingDelegate(
            theme.second,
            bindingInflaterWithTheme(SectionListDividerInflater, theme.first)
        ) { binding, _ ->
            binding.setNegative(false)
            binding.setHighlight(false)
        }
}
