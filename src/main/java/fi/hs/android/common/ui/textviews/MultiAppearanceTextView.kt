/*
 * Shows up to three text pieces in order, each in its own text appearance. Pieces and appearances
 * are read from XML in the obtainStyledAttributes override. onUpdateSpannableText appends the
 * pieces into the builder it is given. The drawable state is widened to hold this view's custom
 * states.
 */
package fi.hs.android.common.ui.textviews

import android.content.Context
import android.content.res.TypedArray
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView

import fi.hs.android.common.R
import fi.hs.android.common.ui.CustomStateView
import fi.hs.android.common.ui.spans.append

class MultiAppearanceTextView : AbstractAppearanceTextView, CustomStateView {
  
  override var stateHighlight: Boolean = false
  override var stateNegative: Boolean = false
  
  override var stateChecked: Boolean = false
  
  override var stateSectionThemeLocal: Boolean = false
  
  override var stateSectionThemeNews: Boolean = false
  
  override var stateSectionThemeFeature: Boolean = false
  
  override var stateSectionThemeLifestyle: Boolean = false
  
  override var stateSectionThemeBusiness: Boolean = false
  
  /**
   * A null piece is skipped when the text is built.
   */
  private var _text1: String? = null
  private var _text2: String? = null
  private var _text3: String? = null
  /**
   * 0 means no appearance, and that piece is appended as plain text.
   */
  private var _textAppearance1 = 0
  private var _textAppearance2 = 0
  private var _textAppearance3 = 0
  
  /**
   * Each public text is backed by the matching private field above.
   */
  var text1 by property(::_text1)
  var text2 by property(::_text2)
  var text3 by property(::_text3)
  
  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
  ) : super(context, attrs, defStyleAttr,
    defStyleRes, R.styleable.MultiAppearanceTextView
  ) {
    // Only highlight and negative come from XML; the other states stay false.
    context.obtainStyledAttributes(attrs, R.styleable.CustomStates, defStyleAttr, 0).run {
      stateHighlight = getBoolean(R.styleable.CustomStates_state_highlight, false)
      stateNegative = getBoolean(R.styleable.CustomStates_state_negative, false)
      recycle()
    }
  }
  
  @Suppress("MemberVisibilityCanBePrivate")
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  
  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // Extra slots are reserved first, because mergeDrawableStates writes the custom states into
    // free space in this array.
    val drawableState = super.onCreateDrawableState(extraSpace + customStateExtraSpace)
    TextView.mergeDrawableStates(drawableState, customStateArray)
    return drawableState
  }
  
  override fun obtainStyledAttributes(a: TypedArray) = with(a) {
    _text1 = getString(R.styleable.MultiAppearanceTextView_text1)
    _textAppearance1 = getResourceId(R.styleable.MultiAppearanceTextView_textAppearance1, 0)
    _text2 = getString(R.styleable.MultiAppearanceTextView_text2)
    _textAppearance2 = getResourceId(R.styleable.MultiAppearanceTextView_textAppearance2, 0)
    _text3 = getString(R.styleable.MultiAppearanceTextView_text3)
    _textAppearance3 = getResourceId(R.styleable.MultiAppearanceTextView_textAppearance3, 0)
  }
  
  /**
   * For example, text1 "A" with appearance 0, a null text2, and text3 "C" with appearance X append
   * a plain "A", then a "C" styled by X.
   */
  override fun onUpdateSpannableText(text: SpannableStringBuilder) = with(text) {
    textsAndAppearances
      .mapNotNull { (text, ta) ->
        text?.let { t -> t to ta }
      }.forEach { (text, textAppearance) ->
        if (textAppearance == 0) {
          append(text)
          return@forEach
        }
        
        // The piece is appended with a span from the given appearance that covers only that piece;
        // exclusive flags keep the span from spreading into the next piece.
        append(context, text, textAppearance, _useAppTextSizeFactor, this@MultiAppearanceTextView,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
  }
  
  /**
   * The getter builds a new sequence on each read, so it always reflects the current fields, in
   * the fixed order 1, 2, 3.
   */
  private val textsAndAppearances
    get() =
      sequenceOf(_text1 to _textAppearance1, _text2 to _textAppearance2, _text3 to _textAppearance3)
}
