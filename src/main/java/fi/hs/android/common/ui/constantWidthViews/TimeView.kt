package fi.hs.android.common.ui.constantWidthViews

import android.content.Context
import android.util.AttributeSet
import com.fenravo.android.extensions.applicationLocale
import com.fenravo.android.isNonNull
import com.fenravo.android.orThrowIfDebug
import java.text.SimpleDateFormat
import kotlin.math.ceil

class TimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstantWidthTextView(context, attrs, defStyleAttr) {

    private val timeFormat: String
        get() = format
            .orThrowIfDebug(
                "Time format must be set either as attribute or via data binding"
            ) { "HH:mm" }

    /**
     * Each format string is measured once per text size, typeface and locale and then cached; the
     * width is that of the widest formatted sample time, rounded up.
     */
    override fun maxWidth(): Int =
        cache.getOrPut("$timeFormat|${paint.textSize}|${paint.typeface}|${context.applicationLocale}") {
            val timeFormatter = SimpleDateFormat(timeFormat, context.applicationLocale)

            allHoursWithDoubleMinutes.map(timeFormatter::format)
                .map(paint::measureText)
                .maxOrNull()
                .let { isNonNull(it) }
                .let { ceil(it) }
                .toInt()
        }
}
