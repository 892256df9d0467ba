/*
 * Holds the settings for a list footer: the fields of an analytics event, an increment, and a
 * mutable observable for the maximum size. Its hash code comes only from id.
 */
package fi.hs.android.news

import com.fenravo.android.ColorAttrOrRes
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf
import info.ljungqvist.yaol.MutableObservable

data class ListFooterDelegateData(
    val id: Int,
    val analytics: Analytics,
    val analyticsCategory: String,
    val analyticsAction: String,
    val analyticsLabel: String?,
    val analyticsPageId: String?,
    val increment: Int,
    val maxSizeObservable: MutableObservable<Int>,
    val buttonStrokeColor: ColorAttrOrRes
) : HashCode by hashCodeOf(id)
