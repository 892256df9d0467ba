package com.fenravo.android.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearSmoothScroller] that, when the target is far away, first jumps to a position a few
 * items before it and smooth scrolls only the rest of the way.
 */
class JumpAndLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun onStart() {
        super.onStart()
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return
        val distance = targetPosition - first
        if (distance > JUMP_THRESHOLD) {
            layoutManager.scrollToPositionWithOffset(targetPosition - JUMP_THRESHOLD, 0)
        } else if (distance < -JUMP_THRESHOLD) {
            layoutManager.scrollToPositionWithOffset(targetPosition + JUMP_THRESHOLD, 0)
        }
    }

    private companion object {
        const val JUMP_THRESHOLD = 5
    }
}
