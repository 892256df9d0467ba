/*
 * Function forms of extension properties in this package. Each function just reads the same-named
 * property, so results match it. The one property here goes the other way and reads a function.
 */
package com.fenravo.android.extensions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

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

/**
 * The parentheses select the function, not this property, so the getter does not call itself.
 */
val Fragment.isAttachedToActivityAndViewIsCreated: Boolean get() = isAttachedToActivityAndViewIsCreated()

fun <T> sequenceOfNotNull(value: T?): Sequence<T> = value.sequenceOfNotNull()

fun Activity.isFinishingOrDestroyed(): Boolean = isFinishingOrDestroyed
