/*
 * On touch release the touch point is mapped to a character offset and the first ClickableSpan
 * there runs, unless text is selected; all other events go to ArrowKeyMovementMethod.
 */
package fi.hs.android.common.ui

import android.text.Selection
import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Movement method for selectable text with links: a tap on a link runs the link, everything else
 * (selection, scrolling) works as for plain selectable text.
 */
object LinkSelectionMovementMethod : ArrowKeyMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val layout = widget.layout
            if (layout != null) {
                // Subtracting padding and adding scroll turns view coordinates into layout
                // coordinates, e.g. x 50 with left padding 16 and scrollX 0 gives 34.
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
                // A selection wins, so lifting a finger after selecting does not open the link
                // under it.
                if (link != null && !widget.hasSelection()) {
                    link.onClick(widget)
                    return true
                }
            }
        } else if (event.action == MotionEvent.ACTION_DOWN && !widget.hasSelection()) {
            // Without a selection, any leftover cursor is dropped before the press is handled.
            Selection.removeSelection(buffer)
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
