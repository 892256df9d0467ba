/*
 * Base for spans that draw with their own Paint, colored from an optional builder value.
 */
package fi.hs.android.common.ui.spans

import android.graphics.Canvas
import android.graphics.Paint

abstract class CustomSpan(
    builder: Builder
) {

    val paint = Paint()

    init {
        builder.color?.let { paint.color = it }
    }

    abstract fun draw(canvas: Canvas, canvasPaint: Paint, left: Int, top: Int, right: Int, bottom: Int, baseLine: Int)

    abstract class Builder {
        internal var color: Int? = null
    }
}

/**
 * Returns the receiver as its own subtype, so chained calls keep methods like build.
 */
fun <T: CustomSpan.Builder> T.color(color: Int) = apply {
    this.color = color
}
