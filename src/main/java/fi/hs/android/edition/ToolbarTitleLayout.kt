package fi.hs.android.edition

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.extensions.children
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out its title children so that they are centered on the parent when possible,
 * without overlapping a side child.
 */
class ToolbarTitleLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Reused on every layout pass so that positioning children allocates nothing.
     */
    private val dim = Dim()
    private val titleRect = Rect()
    private val parentRect = Rect()


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (children.count() == 2) {
            // Room left beside the first child, e.g. 400 px wide with a 120 px first child leaves
            // 280 px for the second.
            val offset = measuredWidth - children[0].measuredWidth
            // Limit the second child to the width left over by the first one.
            children[1].measure(MeasureSpecBuilder.atMost(offset), heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children are placed by FrameLayout first, then only moved sideways; their top and bottom
        // are kept.
        super.onLayout(changed, left, top, right, bottom) // must be the first call
        // After measure and super.onLayout, the layout is all ready!
        val parentCenterInMyCoordinates = getParentCenterInMyCoordinates()
        when (children.count()) {
            1 -> {
                val layoutParams = children[0].layoutParams as? LayoutParams ?: return
                if ((layoutParams.gravity and Gravity.CENTER_HORIZONTAL) != Gravity.NO_GRAVITY) {
                    val child = children[0]
                    dim.left = parentCenterInMyCoordinates - child.width / 2
                    dim.right = dim.left + child.width
                    // Shifts the centered child back inside this view without changing its width.
                    dim.fitToBounds(0, measuredWidth)
                    child.layout(dim.left, child.top, dim.right, child.bottom)
                }
            }
            2 -> {
                val layoutParams = children[0].layoutParams as? LayoutParams ?: return
                val gravity = layoutParams.gravity
                if ((gravity and Gravity.START) != Gravity.NO_GRAVITY &&
                        (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT) {
                    // take CENTER_HORIZONTAL when possible, don't overlap with the first column
                    val child = children[1]
                    // Left edge never goes left of the first child's right edge. With a 100 px
                    // first child and a center at 140 for a 120 px child, left is 100, not 80.
                    dim.left = max(children[0].width, parentCenterInMyCoordinates - child.width / 2)
                    dim.right = dim.left + child.width
                    child.layout(dim.left, child.top, dim.right, child.bottom)
                } else if ((gravity and Gravity.END) != Gravity.NO_GRAVITY) {
                    // take CENTER_HORIZONTAL when possible, don't overlap with the first column
                    val child = children[1]
                    // Right edge never goes past the first child's left edge, so the two children
                    // never overlap.
                    dim.right = min(children[0].left, parentCenterInMyCoordinates + child.width / 2)
                    dim.left = dim.right - child.width
                    child.layout(dim.left, child.top, dim.right, child.bottom)
                }
            }
        }
    }

    private fun getParentCenterInMyCoordinates(): Int {
        // Compares the global visible rects of this view and its parent
        // to find the parent's horizontal center relative to this view.
        getGlobalVisibleRect(titleRect)
        (parent as? View)?.getGlobalVisibleRect(parentRect)
        // Example: a parent 360 px wide with this view's global left at 40 puts the center at 180
        // - 40 = 140 in this view.
        val width = parentRect.right - parentRect.left
        return width / 2 - titleRect.left
    }

    /**
     * A class for getting position and offsetting the position. No allocations per rect.
     */
    class Dim(var left: Int = 0, var right: Int = 0) {
        /**
         * Slides the range to fit without resizing it; the lower bound is checked first, so a
         * range wider than the bounds stays aligned to bottomBound. Example: -10..90 in 0..200
         * becomes 0..100.
         */
        fun fitToBounds(bottomBound: Int, topBound: Int) {
            if (left < bottomBound) {
                right -= (left - bottomBound)
                left = bottomBound
            } else if (right > topBound) {
                left = left - (right - topBound)
                right = topBound
            }
        }
    }

}
