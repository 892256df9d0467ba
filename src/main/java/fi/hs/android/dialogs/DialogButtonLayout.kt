/*
 * Lays out dialog buttons in one row. Measuring shrinks children to fit the width with a minimum
 * gap between them, and layout spreads the leftover space across the gaps. Row height is the
 * tallest child plus vertical padding. The top-level list functions hold the width arithmetic.
 */
package fi.hs.android.dialogs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.getPass
import com.fenravo.android.toMeasureSpec
import com.fenravo.android.extensions.children
import com.fenravo.android.extensions.splitToEvenParts

class DialogButtonLayout @JvmOverloads internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val minimumSpacing = context.resources.getDimensionPixelSize(
        R.dimen.dialogs_minimum_button_spacing
    )

    /**
     * Each child is placed top-aligned after the start padding, using the widths from the last
     * measure pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Positions are recomputed on every layout pass, since child widths may change.
        run {
            children
                .takeIf { it.isNotEmpty() }
                ?.run {
                    val layouts = map(View::getMeasuredWidth)
                        .childrenLayouts(width = r - l - paddingStart - paddingEnd)

                    forEachIndexed { i, view ->
                        view.layout(
                            paddingStart + layouts[i].start,
                            paddingTop,
                            paddingStart + layouts[i].end,
                            paddingTop + view.measuredHeight
                        )
                    }
                }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            widthMeasureSpec.toMeasureSpec().size,
            maxChildHeight + paddingTop + paddingBottom
        )
    }

    /**
     * Children are first measured with the parent's spec to learn their natural widths, then
     * measured again, each capped at its allotted width.
     */
    override fun measureChildren(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec)

        when (widthMeasureSpec) {
            // A spec of 0 is UNSPECIFIED with size 0, so the capped re-measure is skipped.
            0 -> getPass()
            else -> children
                .takeIf { it.isNotEmpty() }
                ?.run {
                    val childWidths = map(View::getMeasuredWidth)
                        .measureChildren(
                            availableWidth = availableWidth(widthMeasureSpec),
                            minimumSpacing = minimumSpacing
                        )

                    forEachIndexed { i, view ->
                        view.measure(MeasureSpecBuilder.atMost(childWidths[i]), heightMeasureSpec)
                    }
                }
        }
    }

    /**
     * This is 0 when there are no children.
     */
    private val maxChildHeight: Int
        get() = children.maxByOrNull(View::getMeasuredHeight)?.measuredHeight ?: 0

    fun availableWidth(measureSpec: Int): Int =
        measureSpec.toMeasureSpec().size - paddingStart - paddingEnd
}

/**
 * Natural widths are kept if they fit with size − 1 minimum gaps. For example, [100, 120] with a
 * gap of 16 needs 236: that fits in 300, but in 200 the 184 left after the gap is split among the
 * children.
 */
internal fun List<Int>.measureChildren(availableWidth: Int, minimumSpacing: Int) =
    let { children ->
        val sum = sum()
        val required = sum + minimumSpacing * (size - 1)

        if (required <= availableWidth) {
            children
        } else {
            splitToEvenParts(availableWidth - minimumSpacing * (size - 1), size)
        }
    }

/**
 * Each child starts one spacing after the previous child's end, and this[layouts.size] is the
 * width of the child being added, so spacings must give one entry per child.
 */
internal fun List<Int>.childrenLayouts(width: Int): List<ChildLayout> =
    spacings(width).fold(emptyList()) { layouts: List<ChildLayout>, spacing ->
        val left = spacing + (layouts.lastOrNull()?.end ?: 0)
        layouts + ChildLayout(left, left + this[layouts.size])
    }

/**
 * A single child is centred: width 300 with a child of 100 gives start 100 and end 200. With more
 * children, the first sits at 0 and the leftover width is split among the gaps.
 */
private fun List<Int>.spacings(width: Int) = if (size == 1) {
    listOf((width - sum()) / 2)
} else {
    listOf(0) + splitToEvenParts(width - sum(), size - 1)
}
