@file:JvmName("TimestampListNewsSegmentKt")

package fi.hs.android.news.segment

import fi.hs.android.news.databinding.NewsListTimestampItemBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

private val timeDelegates = mutableMapOf<Int, BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding>>()

/**
 * One TimeDelegate per theme resource. It is created on first request and kept for the life of the
 * process.
 */
fun timeDelegate(theme: Int): BindingDelegate<GenericListItemDelegate.Data, NewsListTimestampItemBinding> =
    timeDelegates.getOrPut(theme) { TimeDelegate(theme) }
