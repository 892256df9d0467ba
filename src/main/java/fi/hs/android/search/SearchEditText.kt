/*
 * An edit text that removes underline spans after every text change and reports taps on its left
 * or right compound drawable. onTouchEvent hit-tests only ACTION_DOWN events, and only while a
 * listener is set. On a hit it calls the listener with the drawable's compoundDrawables index (0
 * or 2), rewrites the event to a cancel and returns false. All other touches go to the base class.
 */
package fi.hs.android.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

class SearchEditText(
        context: Context,
        attrs: AttributeSet
) : AppCompatEditText(context, attrs) {
    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Every UnderlineSpan over the whole text is removed, not just those in the
                    // changed range.
                    s.getSpans(0, s.length, UnderlineSpan::class.java).forEach { s.removeSpan(it) }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Stays null until setDrawableClickListener is called, and while null no drawable hit-testing
     * happens.
     */
    private var clickListener: ((Int) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val drawables = compoundDrawables
        val padding = compoundDrawablePadding
        val x = event.x.toInt()
        clickListener?.let { listener ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                drawables[LEFT]?.let {
                    // The left hit zone reaches from the view's left edge to the drawable's right
                    // bound plus padding; with bounds.right 48 and padding 8, any x ≤ 56 is a hit.
                    if (x <= it.bounds.right + padding) {
                        listener.invoke(LEFT)
                        // Rewriting the action to cancel and returning false reports the down
                        // event as not handled.
                        event.action = MotionEvent.ACTION_CANCEL
                        return false
                    }
                }
                drawables[RIGHT]?.let {
                    // right - left is the view width; with width 400, drawable width 48 and
                    // padding 8, any x ≥ 344 is a hit.
                    if (x >= right - left - it.bounds.width() - padding) {
                        listener.invoke(RIGHT)
                        event.action = MotionEvent.ACTION_CANCEL
                        return false
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setDrawableClickListener(listener: (Int) -> Unit) {
        this.clickListener = listener
    }

    companion object {
        // Indices into compoundDrawables
        private const val LEFT = 0
        private const val RIGHT = 2
    }
}
