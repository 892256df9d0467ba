package fi.hs.android.article.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the tag chips out in rows, left to right, starting a new row when a chip does not fit;
 * [horizontalSpacing] goes between chips and [verticalSpacing] between rows. The list is as high as
 * its rows.
 */
class TagsLayoutManager(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val left = paddingLeft
        val right = width - paddingRight
        var x = left
        var y = paddingTop
        var rowHeight = 0
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            if (x > left && x + w > right) {
                x = left
                y += rowHeight + verticalSpacing
                rowHeight = 0
            }
            layoutDecoratedWithMargins(view, x, y, x + w, y + h)
            x += w + horizontalSpacing
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
