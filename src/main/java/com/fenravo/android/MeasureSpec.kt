package com.fenravo.android

import android.view.View

/**
 * A packed measure spec split into its mode and size.
 */
class MeasureSpec(val spec: Int) {
    val mode: Int get() = View.MeasureSpec.getMode(spec)
    val size: Int get() = View.MeasureSpec.getSize(spec)
}
