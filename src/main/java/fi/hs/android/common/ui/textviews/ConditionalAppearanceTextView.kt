/*
 * Shows one string styled by the first text appearance whose condition holds, falling back to a
 * default appearance. XML attributes fill the condition flags, appearance resource ids and the
 * string through the base class's obtainStyledAttributes hook. Two custom drawable states are read
 * separately. Setting condAppearanceText or any cond property rebuilds the text through the base
 * update path, and getCondAppearance picks the appearance by scanning the conditions in order.
 */
package fi.hs.android.common.ui.textviews

import android.content.Context
import android.content.res.TypedArray
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import fi.hs.android.common.R
import fi.hs.android.common.ui.CustomStateView
import fi.hs.android.common.ui.spans.append

class ConditionalAppearanceTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : AbstractAppearanceTextView(
    context = context,
    attrs = attrs,
    defStyleAttr = defStyleAttr,
    defStyleRes = defStyleRes,
    customStyleRes = R.styleable.ConditionalAppearanceTextView
), CustomStateView {

    /**
     * Nullable so a condition can be left unset; only an explicit true selects its paired
     * appearance.
     */
    private var _cond1: Boolean? = null
    private var _cond2: Boolean? = null
    private var _cond3: Boolean? = null
    private var _cond4: Boolean? = null
    private var _cond5: Boolean? = null
    /**
     * Style resource ids paired by number with the conditions; an id of 0 means no appearance, and
     * that pair is skipped.
     */
    private var _condAppearance1: Int = 0
    private var _condAppearance2: Int = 0
    private var _condAppearance3: Int = 0
    private var _condAppearance4: Int = 0
    private var _condAppearance5: Int = 0
    private var _condAppearanceText: String? = null
    private var _defaultAppearance: Int = 0

    override var stateHighlight: Boolean = false
    override var stateNegative: Boolean = false
    override var stateSectionThemeNews: Boolean = false
    override var stateSectionThemeFeature: Boolean = false
    override var stateSectionThemeLifestyle: Boolean = false
    override var stateSectionThemeLocal: Boolean = false
    override var stateSectionThemeBusiness: Boolean = false
    override var stateChecked: Boolean = false

    var condAppearanceText: String? by property(::_condAppearanceText)
    var cond1: Boolean? by property(::_cond1)
    var cond2: Boolean? by property(::_cond2)
    var cond3: Boolean? by property(::_cond3)
    var cond4: Boolean? by property(::_cond4)
    var cond5: Boolean? by property(::_cond5)

    init {
        // Passes defStyleAttr here, unlike the base class reads, so a theme style can supply the
        // highlight and negative states.
        context.obtainStyledAttributes(
            attrs, R.styleable.CustomStates, defStyleAttr, 0
        ).apply {
            stateHighlight = getBoolean(R.styleable.CustomStates_state_highlight, false)
            stateNegative = getBoolean(R.styleable.CustomStates_state_negative, false)
        }.recycle()
    }

    override fun onUpdateSpannableText(text: SpannableStringBuilder) {
        val appearanceText = condAppearanceText
        val appearance = getCondAppearance()
        // If either the string or a chosen appearance is missing, nothing is appended and the view
        // ends up with empty text.
        if (appearanceText != null && appearance != null) {
            text.append(
                context,
                appearanceText,
                appearance,
                _useAppTextSizeFactor,
                this,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves room for the custom states before the platform fills the array, then merges
        // them in.
        val drawableState = super.onCreateDrawableState(extraSpace + customStateExtraSpace)
        mergeDrawableStates(drawableState, customStateArray)
        return drawableState
    }

    override fun obtainStyledAttributes(a: TypedArray) = a.run {
        // Writes the backing fields directly, so these assignments trigger neither update() nor
        // requestLayout. Missing booleans read as false and missing ids as 0.
        _condAppearanceText = getString(R.styleable.ConditionalAppearanceTextView_condAppearanceText)

        _cond1 = getBoolean(R.styleable.ConditionalAppearanceTextView_cond1, false)
        _condAppearance1 = getResourceId(R.styleable.ConditionalAppearanceTextView_condAppearance1, 0)

        _cond2 = getBoolean(R.styleable.ConditionalAppearanceTextView_cond2, false)
        _condAppearance2 = getResourceId(R.styleable.ConditionalAppearanceTextView_condAppearance2, 0)

        _cond3 = getBoolean(R.styleable.ConditionalAppearanceTextView_cond3, false)
        _condAppearance3 = getResourceId(R.styleable.ConditionalAppearanceTextView_condAppearance3, 0)

        _cond4 = getBoolean(R.styleable.ConditionalAppearanceTextView_cond4, false)
        _condAppearance4 = getResourceId(R.styleable.ConditionalAppearanceTextView_condAppearance4, 0)

        _cond5 = getBoolean(R.styleable.ConditionalAppearanceTextView_cond5, false)
        _condAppearance5 = getResourceId(R.styleable.ConditionalAppearanceTextView_condAppearance5, 0)

        _defaultAppearance = getResourceId(R.styleable.ConditionalAppearanceTextView_defaultAppearance, 0)
    }

    /**
     * The final pair is always true, so the default appearance wins whenever no earlier pair
     * matches and its id is nonzero.
     */
    private fun getConditionalAppearances() = sequenceOf(
        _cond1 to _condAppearance1,
        _cond2 to _condAppearance2,
        _cond3 to _condAppearance3,
        _cond4 to _condAppearance4,
        _cond5 to _condAppearance5,
        true to _defaultAppearance
    )

    /**
     * Returns the first id whose condition is true and whose id is nonzero. For example, with
     * cond1 false, cond2 true with id 0, and cond3 true with a real id, the result is cond3's id.
     * Returns null only when every true pair, the default included, has id 0.
     */
    private fun getCondAppearance() = getConditionalAppearances().find {
        it.first == true && it.second != 0
    }?.second
}
