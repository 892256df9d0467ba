package com.fenravo.android.extensions

import android.content.Context

/*
 * Function forms of properties in BooleanExtensions.kt, CharSequenceExtensions.kt and
 * ContextExtensions.kt, for the callers that use them so.
 */

fun Boolean?.isTrue(): Boolean = isTrue

fun Boolean?.isNotTrue(): Boolean = isNotTrue

fun Boolean?.isFalse(): Boolean = isFalse

fun Boolean?.isNotFalse(): Boolean = isNotFalse

fun String?.isNotNullOrEmpty(): Boolean = isNotNullOrEmpty

fun String?.isNotNullOrBlank(): Boolean = isNotNullOrBlank

fun Context.isAirplaneModeOn(): Boolean = isAirplaneModeOn
