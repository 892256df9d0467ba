package com.fenravo.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A [FrameLayout] that passes touches on itself (outside its children) to its first
 * RecyclerView child, so the whole area scrolls the list.
 */
class RecyclerViewTouchDelegate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean = passTouchToRecyclerView(this, event)
}
