package com.fenravo.android.extensions

/*
 * Function forms of the properties in BooleanExtensions.kt.
 */

fun Boolean?.isTrue(): Boolean = isTrue

fun Boolean?.isNotTrue(): Boolean = isNotTrue

fun Boolean?.isFalse(): Boolean = isFalse

fun Boolean?.isNotFalse(): Boolean = isNotFalse
