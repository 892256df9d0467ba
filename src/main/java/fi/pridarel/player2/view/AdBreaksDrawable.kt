package fi.pridarel.player2.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * Draws the wrapped seek bar layer and a mark at each ad break. adBreaks holds the break positions
 * as fractions (0.0-1.0) of the content duration.
 */
class AdBreaksDrawable(drawable: Drawable) : DrawableWrapper(drawable) {

    var adBreaks: DoubleArray = doubleArrayOf()
        set(value) {
            field = value
            invalidateSelf()
        }

    private var adBreakLength = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW }

    fun setAdBreakLength(length: Int) {
        adBreakLength = length
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val bounds = bounds
        for (position in adBreaks) {
            val left = bounds.left + (bounds.width() * position).toFloat()
            canvas.drawRect(left, bounds.top.toFloat(), left + adBreakLength, bounds.bottom.toFloat(), paint)
        }
    }
}
