/*
 * Draws a horizontal line across the span's width just below the baseline, with an optional stroke
 * width and vertical offset from its builder.
 */
package fi.hs.android.common.ui.spans

import android.graphics.Canvas
import android.graphics.Paint

class UnderlineSpan(
    builder: Builder
) : CustomSpan(builder) {

    private val yOffset = builder.yOffset

    init {
        builder.width?.let { paint.strokeWidth = it }
    }

    override fun draw(canvas: Canvas, canvasPaint: Paint, left: Int, top: Int, right: Int, bottom: Int, baseLine: Int) {
        // Moving down half the stroke width puts the line's top edge on the baseline; for example,
        // width 4 centers the line at baseline plus 2.
        val underlineHeight = baseLine + paint.strokeWidth / 2
        canvas.drawLine(left.toFloat(), underlineHeight + yOffset, right.toFloat(), underlineHeight + yOffset, paint)
    }

    class Builder : CustomSpan.Builder() {
        internal var width: Float? = null
        internal var yOffset = 0f

        fun width(width: Float) = apply {
            this.width = width
        }

        fun yOffset(yOffset: Float) = apply {
            this.yOffset = yOffset
        }

        fun build() = UnderlineSpan(this)
    }
}
