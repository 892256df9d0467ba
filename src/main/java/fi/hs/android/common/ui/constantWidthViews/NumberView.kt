/*
 * Measures the widest rendering of every number from 0 to 99 in the configured format, so the text
 * view can keep one constant width.
 */
package fi.hs.android.common.ui.constantWidthViews

import android.content.Context
import android.util.AttributeSet
import com.fenravo.android.isNonNull
import com.fenravo.android.orThrowIfDebug
import kotlin.math.ceil

class NumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstantWidthTextView(context, attrs, defStyleAttr) {

    private val numberFormat: String
        get() = format
            .orThrowIfDebug(
                "Number format must be set either as attribute or via data binding"
            ) { "%d" }

    /**
     * Each value is formatted, measured with the view's paint, and the widest result is rounded
     * up; with "%d:%d", for example, 7 becomes "7:7".
     */
    @Suppress("DefaultLocale")
    override fun maxWidth(): Int =
        (0..99).map {
            // Every placeholder in the format gets the same number
            val args = IntArray(numberFormat.count { char -> char == '%' }) { _ -> it }
            // The IntArray is boxed with toTypedArray so it can be spread into String.format's
            // varargs.
            String.format(numberFormat, *args.toTypedArray())
        }.map(paint::measureText).maxOrNull().let { isNonNull(it) }.let { ceil(it) }.toInt()
}
