/*
 * Sizes a TextView from the subclass's maxWidth plus horizontal padding instead of from its
 * current text, so its width stays fixed as the text changes. The format string comes from the
 * styled attribute or is set later, and subclasses use it when computing that width.
 */
package fi.hs.android.common.ui.constantWidthViews

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import androidx.appcompat.widget.AppCompatTextView
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.pass
import com.fenravo.android.toMeasureSpec
import fi.hs.android.common.R

/*
 * TextView whose width is fixed to the widest text that [maxWidth] reports for its [format],
 * so the width does not change when the text changes.
 */
abstract class ConstantWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  var format: String? = null

  init {
    context.obtainStyledAttributes(attrs, R.styleable.ConstantWidthTextView, defStyleAttr, 0)
        .also {
          // A missing attribute leaves format as it was, which is null at construction.
          it.getString(R.styleable.ConstantWidthTextView_format)?.let {
            this.format = it
          }
        }
        .recycle()
  }


  abstract fun maxWidth(): Int

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    var desiredWidth = maxWidth() + paddingLeft + paddingRight

    val specMode = widthMeasureSpec.toMeasureSpec().mode
    val specSize = widthMeasureSpec.toMeasureSpec().size

    when (specMode) {
      // Example: with maxWidth 120 and padding of 8 on each side, the desired width is 136. An
      // AT_MOST limit of 100 gives 100, and a limit of 200 keeps 136.
      MeasureSpec.AT_MOST -> desiredWidth = desiredWidth.coerceAtMost(specSize)
      MeasureSpec.UNSPECIFIED -> pass
      MeasureSpec.EXACTLY -> desiredWidth = specSize
      else -> throw IllegalArgumentException("Invalid measure spec")
    }

    // Measures again with the chosen width as EXACTLY, so the height is computed for that width.
    super.onMeasure(MeasureSpecBuilder.exactly(desiredWidth), heightMeasureSpec)

  }

}
