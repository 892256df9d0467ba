@file:JvmName("NewsSegmentKt")

package fi.hs.android.news

import android.content.Context

import com.fenravo.android.extensions.metrics
import com.fenravo.android.extensions.windowManager

import fi.hs.android.common.getDeviceType

internal fun Context.getNewsAdMargin() = resources.getDimension(R.dimen.news_ad_margin).toInt()

/**
 * One branch spans the display minus the margin on both sides, for example 1080 − 2 × 16 = 1048
 * px.
 */
internal fun Context.getNewsAdWidth() = getDeviceType().let(
    { windowManager.defaultDisplay.metrics.widthPixels - getNewsAdMargin() * 2 },
    { resources.getDimension(R.dimen.news_ad_width).toInt() }
)
