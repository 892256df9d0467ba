/*
 * Gives the localized name for a one-based month, or null outside the array.
 */
package fi.hs.android.issues.archive

import android.content.Context

import fi.hs.android.issues.R

internal fun monthName(context: Context, month: Int): String? =
    context.resources.getStringArray(R.array.monthNames).getOrNull(month-1)
