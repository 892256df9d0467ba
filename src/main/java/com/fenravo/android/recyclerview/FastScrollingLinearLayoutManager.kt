package com.fenravo.android.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A variant on the LinearLayoutManager for RecyclerViews that scrolls faster.
 *
 * The [smoothScrollToPosition] function uses a [JumpAndLinearSmoothScroller] to reach the target
 * position.
 */
open class FastScrollingLinearLayoutManager(
    val context: Context,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Jump the recycler to the closest possible point to [position] and then smooth scroll from
     * there.
     */
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        @Suppress("UNUSED_PARAMETER") state: RecyclerView.State,
        position: Int
    ) {
        // [targetPosition] has to be set before the scroller starts. The stored [context] is used,
        // not the one from [recyclerView].
        val smoothScroller = JumpAndLinearSmoothScroller(context).apply { targetPosition = position }
        // Replaces any smooth scroll already running on this layout manager.
        startSmoothScroll(smoothScroller)
    }
}
