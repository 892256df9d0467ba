package fi.hs.android.common.ui.constantWidthViews

import android.content.Context
import android.util.AttributeSet
import com.fenravo.android.isNonNull
import com.fenravo.android.orThrowIfDebug
import com.fenravo.android.extensions.applicationLocale
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import kotlin.math.ceil
import java.util.Calendar

class DateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstantWidthTextView(context, attrs, defStyleAttr) {

  private fun getDateFormat(): String =
      format.orThrowIfDebug(
          "date format must be set either as attribute or via data binding"
      ) { "" }

  // Width of a date combining the widest year, month and day for the format; cached per format, text size, typeface and locale
  override fun maxWidth(): Int {
    // The cache key combines the format string with text size, typeface and locale, so views
    // share a width only when they render alike.
    return cache.getOrPut("${getDateFormat()}|${paint.textSize}|${paint.typeface}|${context.applicationLocale}") {
      val dateFormat = getDateFormat()
      val formatter =
          SimpleDateFormat(dateFormat, context.applicationLocale)

      // Year, month and day are each picked by their own widest rendering, then combined.
      val mostLatestCalendar =
          getSameDigitYears().maxByOrNull { paint.measureText(formatter.format(it.time)) }.let { isNonNull(it) }

      val mostLatestMonthCalendar =
          getAllMonths().maxByOrNull { paint.measureText(formatter.format(it.time)) }.let { isNonNull(it) }

      val mostLatestDayCalendar =
          getDoubleDigitDaysOfMonth().maxByOrNull { paint.measureText(formatter.format(it.time)) }.let { isNonNull(it) }

      val finalDate = GregorianCalendar()
      // GregorianCalendar is lenient by default, so the day is kept within the month's length to
      // stop it rolling into the next month.
      finalDate
          .set(
              mostLatestCalendar[GregorianCalendar.YEAR],
              mostLatestMonthCalendar[GregorianCalendar.MONTH],
              1
          )
      finalDate.set(
          GregorianCalendar.DATE,
          minOf(mostLatestDayCalendar[GregorianCalendar.DATE], finalDate.getActualMaximum(GregorianCalendar.DATE))
      )

      // The measured width is rounded up to whole pixels.
      ceil(formatter.format(finalDate.time).let(paint::measureText)).toInt()
    }
  }

}

/**
 * Process-wide cache that DateView.maxWidth reads and fills.
 */
val cache = mutableMapOf<String, Int>()

// 1, 10, 100 or 1000
fun getPowersOf10(): List<Int> = listOf(1, 10, 100, 1_000)

// Years 1111, 2222, ..., 9999
fun getSameDigitYears(): List<GregorianCalendar> =
    (1..9).map {
      val currentNumber = it

      // For example, 3 gives 3 + 30 + 300 + 3000 = 3333.
      getPowersOf10()
          .map { it * currentNumber }
          .sum()
    }
        .map { createAndSetCalendar(Calendar.YEAR, it) }

fun getAllMonths(): List<GregorianCalendar> =
    (0..11).map { createAndSetCalendar(Calendar.MONTH, it) }

/**
 * Days 10 to 31 always render with two digits.
 */
fun getDoubleDigitDaysOfMonth(): List<GregorianCalendar> =
    (10..31).map { createAndSetCalendar(Calendar.DAY_OF_MONTH, it) }

/**
 * All other fields keep the current date and time.
 */
fun createAndSetCalendar(field: Int, value: Int) = GregorianCalendar()
    .apply {
      set(field, value)
    }
