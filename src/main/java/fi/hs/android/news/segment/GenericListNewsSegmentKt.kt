@file:JvmName("GenericListNewsSegmentKt")

package fi.hs.android.news.segment

import fi.hs.android.news.databinding.NewsListGenericItemBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

/**
 * Delegates are cached per layout width, so all segments with the same width share one item
 * delegate.
 */
private val itemDelegates = mutableMapOf<Int, BindingDelegate<GenericListItemDelegate.Data, NewsListGenericItemBinding>>()

val genericListHeaderDelegate by BindingDelegate.productDelegate {
    (themeRes, layoutWidth): Pair<Int?, Int> -> GenericListHeaderDelegate(themeRes, layoutWidth)
}

/**
 * The first call for a width creates the delegate. Later calls return that same instance.
 */
fun itemDelegate(layoutWidth: Int) =
    itemDelegates.getOrPut(layoutWidth) { GenericListItemDelegate(layoutWidth) }
