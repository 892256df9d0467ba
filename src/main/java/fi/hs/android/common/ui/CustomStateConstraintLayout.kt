/*
 * A ConstraintLayout that adds the custom states from CustomStateView to its drawable state, so
 * selectors in its background or children can react to them. Only stateNegative can be set from
 * XML; the rest start false.
 */
package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import fi.hs.android.common.R

@SuppressLint("CustomViewStyleable")
open class CustomStateConstraintLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), CustomStateView {

    override var stateNegative = false
    override var stateChecked = false
    override var stateHighlight = false
    override var stateSectionThemeNews = false
    override var stateSectionThemeLocal = false
    override var stateSectionThemeBusiness = false
    override var stateSectionThemeLifestyle = false
    override var stateSectionThemeFeature = false

    init {
        // The typed array must be recycled after reading.
        context.obtainStyledAttributes(attr, R.styleable.CustomStates, defStyle, 0).let {
            stateNegative = it.getBoolean(R.styleable.CustomStates_state_negative, false)
            it.recycle()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves customStateExtraSpace extra slots so that mergeDrawableStates has room to copy
        // customStateArray into.
        val drawableState = super.onCreateDrawableState(extraSpace + customStateExtraSpace)
        ViewGroup.mergeDrawableStates(drawableState, customStateArray)
        return drawableState
    }
}
