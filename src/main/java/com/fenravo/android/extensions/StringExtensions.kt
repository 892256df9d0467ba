package com.fenravo.android.extensions

import android.content.Context
import java.util.Locale

/**
 * Extension functions for [String]
 */

/**
 * Return true if the string contains only numbers.
 */
public fun String.isNumeric(): Boolean {
    // An empty string has no characters to reject, so it returns true.
    for (i in 0 until length) {
        // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
        if (!Character.isDigit(this[i])) {
            return false
        }
    }
    return true
}

/**
 * Uppercase-all using the application locale.
 */
@Suppress("DEPRECATION")
public fun String.toUpperCaseAppLocale(context: Context): String {
    return uppercase(context.applicationLocale)
}

/**
 * Uppercase-all using US locale.
 */
@Suppress("DEPRECATION")
public fun String.toUpperCaseUs(): String {
    // A fixed locale keeps results independent of the device language, avoiding locale-specific
    // mappings such as the Turkish dotted and dotless i.
    return uppercase(Locale.US)
}

/**
 * Lowercase-all using US locale.
 */
@Suppress("DEPRECATION")
public fun String.toLowerCaseUs(): String {
    return lowercase(Locale.US)
}

/**
 * Capitalize the String using the application locale.
 */
@Suppress("DEPRECATION")
public fun String.capitalizeAppLocale(context: Context): String {
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase(context.applicationLocale) else it.toString() }
}
