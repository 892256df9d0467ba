/*
 * Builds the footer binding delegate from a theme pair. The second value goes straight to the
 * delegate, and the first, nullable value themes the footer inflater.
 */
package fi.hs.android.news

import fi.hs.android.news.databinding.NewsListFooterBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

object ListFooterDelegateFactory : (Pair<Int?, Int>) -> BindingDelegate<ListFooterDelegateData, NewsListFooterBinding> {
    override fun invoke(theme: Pair<Int?, Int>) =
        ListFooterBindingDelegate(theme.second, bindingInflaterWithTheme(ListFooterInflater, theme.first))
}
