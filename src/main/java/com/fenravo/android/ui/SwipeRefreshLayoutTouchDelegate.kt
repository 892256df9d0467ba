/*
 * Keeps this layout from consuming touches itself: whatever reaches its own touch handling is
 * given to the first child instead.
 */
package com.fenravo.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import com.fenravo.android.extensions.children

/**
 * A [FrameLayout] that passes all [onTouchEvent]s to its first child.
 */
internal class SwipeRefreshLayoutTouchDelegate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no children the event is reported as unhandled, so it goes back up to the parent.
        val child = children.firstOrNull() ?: return false
        return child.onTouchEvent(event)
    }

}
