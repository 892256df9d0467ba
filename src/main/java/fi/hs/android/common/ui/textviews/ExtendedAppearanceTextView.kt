/*
 * Shows text styled by a span built from this view's own text appearance, laid under any spans the
 * caller's text already carries. The constructor passes this view's styleable to the base class
 * and reads the highlight and negative states itself. The obtainStyledAttributes override stores
 * the appearance resource, which setText turns into a whole-text span on every new text.
 */
package fi.hs.android.common.ui.textviews

import android.content.Context
import android.content.res.TypedArray
import android.text.Spannable
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.text.getSpans

import fi.hs.android.common.R
import fi.hs.android.common.ui.CustomStateView
import fi.hs.android.common.ui.spans.ExtendedTextAppearanceSpan

class ExtendedAppearanceTextView : AbstractAppearanceTextView, CustomStateView {
  
  override var stateHighlight: Boolean = false
  override var stateNegative: Boolean = false
  
  override var stateChecked: Boolean = false
  
  override var stateSectionThemeLocal: Boolean = false
  
  override var stateSectionThemeNews: Boolean = false
  
  override var stateSectionThemeFeature: Boolean = false
  
  override var stateSectionThemeLifestyle: Boolean = false
  
  override var stateSectionThemeBusiness: Boolean = false
  
  /**
   * Stays 0 when no android:textAppearance is given, since 0 is the default passed to
   * getResourceId.
   */
  private var _textAppearance = 0
  
  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
  ):super(context, attrs, defStyleAttr, defStyleRes, R.styleable.ExtendedAppearanceTextView) {
    // Only highlight and negative come from XML, read with defStyleAttr but no default style
    // resource; the other states stay false.
    context.obtainStyledAttributes(attrs, R.styleable.CustomStates, defStyleAttr, 0).run {
      stateHighlight = getBoolean(R.styleable.CustomStates_state_highlight, false)
      stateNegative = getBoolean(R.styleable.CustomStates_state_negative, false)
      // The TypedArray must be recycled once read.
      recycle()
    }
  }
  
  @Suppress("MemberVisibilityCanBePrivate")
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  
  override fun obtainStyledAttributes(a: TypedArray) = with(a) {
    _textAppearance = getResourceId(R.styleable.ExtendedAppearanceTextView_android_textAppearance, 0)
  }
  
  // New text gets the view's appearance span first, then the spans it already carried.
  override fun setText(text: CharSequence?, type: TextView.BufferType?) {
    // When the view's current text object is passed back, it is set unchanged, so it does not get
    // a second appearance span.
    if (this.text === text) {
      super.setText(text, type)
      return
    } else super.setText((text ?: "").toString(), TextView.BufferType.SPANNABLE)
    
    (this.text as Spannable).let {
      // The span covers the whole text, for example 0 to 3 for "abc"; exclusive flags keep it from
      // growing over text inserted at either end.
      it.setSpan(getExtendedTextAppearanceSpan(), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      
      (text as? Spanned)?.apply {
        // The new buffer was built from text.toString(), so each copied span keeps its offsets and
        // lands after, and thus over, the appearance span.
        getSpans<Any>().forEach { span ->
          it.setSpan(span, getSpanStart(span), getSpanEnd(span), getSpanFlags(span))
        }
      }
    }
  }
  
  /**
   * Builds a new span on each call, from the stored appearance, the size factor flag and this
   * view.
   */
  private fun getExtendedTextAppearanceSpan(): ExtendedTextAppearanceSpan =
    ExtendedTextAppearanceSpan(context, _textAppearance, _useAppTextSizeFactor, this)
}
