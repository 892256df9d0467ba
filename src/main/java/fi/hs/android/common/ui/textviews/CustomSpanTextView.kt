/*
 * Paints custom backgrounds behind spans of type CustomSpan before the normal text drawing. onDraw
 * collects each such span, and drawBackground maps its character range, minus leading and trailing
 * whitespace, onto per-line rectangles from the text layout. It then calls the span's draw once
 * per line.
 */
package fi.hs.android.common.ui.textviews

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.text.Spanned
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import fi.hs.android.common.ui.spans.CustomSpan

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class CustomSpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val text = text
        if (text is Spanned) {
            text.getSpans(0, text.length, CustomSpan::class.java).forEach {
                val start = text.getSpanStart(it)
                val end = text.getSpanEnd(it)
                drawBackground(canvas, start, end, it)
            }
        }
        // Called last so the span backgrounds sit beneath the glyphs.
        super.onDraw(canvas)
    }

    fun drawBackground(canvas: Canvas, origStart: Int, origEnd: Int, span: CustomSpan) {
        // Nothing is drawn until a layout exists.
        val layout = layout ?: return

        var start = origStart
        var end = origEnd

        // Ignore begin whitespace
        while (start < end && text[start].isWhitespace()) {
            start++
        }

        // Ignore end whitespace
        while (end > start && text[end - 1].isWhitespace()) {
            end--
        }
        // For a span covering "  bc  " at offsets 1..7, trimming yields 3..5. An all-whitespace
        // span collapses to start == end and draws a zero-width rectangle on one line.
        val startLine = layout.getLineForOffset(start)
        val endLine = layout.getLineForOffset(end)
        val startX = layout.getPrimaryHorizontal(start)
        val endX = layout.getPrimaryHorizontal(end)

        (startLine..endLine).forEach { line ->
            val baseline = layout.getLineBaseline(line)
            // Only the first line starts at the span's x, and only the last line ends at its x.
            // Middle lines use the full left and right edges the layout reports.
            val left = when (line) {
                startLine -> startX
                else -> layout.getLineLeft(line)
            }.toInt()
            val right = when (line) {
                endLine -> endX
                else -> layout.getLineRight(line)
            }.toInt()
            val top = layout.getLineTop(line)
            val bottom = layout.getLineBottom(line)
            // Layout coordinates are relative to the text area, so the view's left and top padding
            // are added to place the rectangle on the canvas.
            span.draw(
                canvas = canvas,
                canvasPaint = layout.paint,
                left = left + paddingLeft,
                top = top + paddingTop,
                right = right + paddingLeft,
                bottom = bottom + paddingTop,
                baseLine = baseline + paddingTop
            )
        }
    }

    // Resets the text on touch-down while a selection exists, which clears the selection.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // On older versions, events pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectionStart != selectionEnd && event.actionMasked == MotionEvent.ACTION_DOWN) {
                val tmpText = text
                text = null
                text = tmpText
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
