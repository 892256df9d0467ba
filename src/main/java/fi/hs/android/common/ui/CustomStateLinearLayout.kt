/*
 * Gives a LinearLayout eight boolean drawable states that its drawables can react to. Highlight
 * and negative start from the CustomStates XML attributes, and the rest start false. When the
 * drawable state is rebuilt, the base array gets room for each flag that is true, and the
 * attribute ids of those flags are merged in.
 */
package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import fi.hs.android.common.R

/**
 * Extension of [android.widget.LinearLayout] that can support custom state views added to [CustomStateView] and
 * [CustomStates].
 */
@SuppressLint("CustomViewStyleable")
open class CustomStateLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr),
    CustomStateView {

    override var stateChecked: Boolean = false
    override var stateNegative: Boolean = false
    override var stateSectionThemeBusiness: Boolean = false
    override var stateSectionThemeFeature: Boolean = false
    override var stateSectionThemeLifestyle: Boolean = false
    override var stateSectionThemeLocal: Boolean = false
    override var stateSectionThemeNews: Boolean = false
    override var stateHighlight: Boolean = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomStates, defStyleAttr, 0)
        stateHighlight = a.getBoolean(R.styleable.CustomStates_state_highlight, false)
        stateNegative = a.getBoolean(R.styleable.CustomStates_state_negative, false)
        a.recycle()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra space must cover every true flag, or mergeDrawableStates has no free slots for
        // them. For example, highlight and negative both set reserve two more entries.
        val drawableState = super.onCreateDrawableState(extraSpace + customStateExtraSpace)
        mergeDrawableStates(drawableState, customStateArray)
        return drawableState
    }
}
