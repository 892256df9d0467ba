@file:JvmName("DateViewKt")

package fi.hs.android.common.ui.constantWidthViews

import java.util.Calendar
import java.util.GregorianCalendar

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
fun createAndSetCalendar(field: Int, month: Int) = GregorianCalendar()
    .apply {
      set(field, month)
    }
