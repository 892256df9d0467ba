/*
 * Shows a section list header. The delegate inflates NewsListSectionHeaderBinding with the given
 * theme, or with none when the theme is null. It fixes the root's wrapper width when a binding is
 * set up and hands its Data to the binding on each bind.
 */
package fi.hs.android.news.segment

import android.view.LayoutInflater
import android.view.ViewGroup
import fi.hs.android.common.api.model.TeaserList
import fi.hs.android.news.databinding.NewsListSectionHeaderBinding
import fi.hs.android.news.setLayoutWrapperWidth
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme
import fi.hs.android.recyclerviewsegment.hashCodeOf

class SectionListHeaderDelegate(
    themeRes: Int?,
    private val layoutWidth: Int
) : BindingDelegate<SectionListHeaderDelegate.Data, NewsListSectionHeaderBinding>(
    { inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean ->
        NewsListSectionHeaderBinding.inflate(inflater, parent, attachToParent)
    }.bindingInflaterWithTheme(themeRes)
) {

    override fun initBinding(root: ViewGroup, binding: NewsListSectionHeaderBinding) {
        super.initBinding(root, binding)
        binding.root.setLayoutWrapperWidth(layoutWidth)
    }

    override fun onBind(binding: NewsListSectionHeaderBinding, value: Data) {
        binding.data = value
    }

    // The HashCode side is built from id alone, so two headers with the same id but different
    // teaser lists match on it.
    data class Data(
        val id: Int,
        val teaserList: TeaserList
    ) : HashCode by hashCodeOf(id)
}
