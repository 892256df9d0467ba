/*
 * A highlight span that fills a rectangle behind the text, using the color set on its builder.
 */
package fi.hs.android.common.ui.spans

import android.graphics.Canvas
import android.graphics.Paint

class HighlightSpan(
    builder: Builder
) : CustomSpan(builder) {

    override fun draw(canvas: Canvas, canvasPaint: Paint, left: Int, top: Int, right: Int, bottom: Int, baseLine: Int) {
        // The bottom edge is the font descent below the baseline, and the bottom argument is not
        // used.
        val height = baseLine + canvasPaint.fontMetricsInt.descent
        canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), height.toFloat(), paint)
    }

    class Builder : CustomSpan.Builder() {
        fun build() = HighlightSpan(this)
    }
}
