package fi.selbenix.booklibraryui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid whose column count follows the width: as many columns as fit at most maxColumnWidth wide. */
internal class DynamicColumnsGridLayoutManager(context: Context?) : GridLayoutManager(context, 1) {
    private var maxColumnWidth = 0

    fun setMaxColumnWidth(width: Int) {
        maxColumnWidth = width
        requestLayout()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val available = width - paddingLeft - paddingRight
        if (maxColumnWidth > 0 && available > 0) {
            val columns = maxOf(1, available / maxColumnWidth)
            if (columns != spanCount) {
                spanCount = columns
            }
        }
        super.onLayoutChildren(recycler, state)
    }
}
