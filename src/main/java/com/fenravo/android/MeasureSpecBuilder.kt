/*
 * Packs a size with an Android View measure mode; unspecified carries size 0 and is built once.
 */
package com.fenravo.android

import android.view.View

object MeasureSpecBuilder {
    val unspecified: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    fun atMost(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST)
    fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}
