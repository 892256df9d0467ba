/*
 * Behaves like the ConstraintLayout variant on a FrameLayout base: the custom states join the
 * drawable state, and only stateNegative is read from the CustomStates attributes.
 */
package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import fi.hs.android.common.R

@SuppressLint("CustomViewStyleable")
open class CustomStateFrameLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle), CustomStateView {

    /**
     * These are plain fields, so changing one does not refresh the drawable state by itself; a
     * refreshDrawableState call is needed before selectors see the change.
     */
    override var stateNegative = false
    override var stateChecked = false
    override var stateHighlight = false
    override var stateSectionThemeNews = false
    override var stateSectionThemeLocal = false
    override var stateSectionThemeBusiness = false
    override var stateSectionThemeLifestyle = false
    override var stateSectionThemeFeature = false

    init {
        context.obtainStyledAttributes(attr, R.styleable.CustomStates, defStyle, 0).let {
            stateNegative = it.getBoolean(R.styleable.CustomStates_state_negative, false)
            it.recycle()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Without the extra slots, merging would overrun an array sized for the base states alone.
        val drawableState = super.onCreateDrawableState(extraSpace + customStateExtraSpace)
        mergeDrawableStates(drawableState, customStateArray)
        return drawableState
    }
}
