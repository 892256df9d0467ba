package com.fenravo.android

/*
 * Property forms of isNull() and isNotNull() in FenravoUtilsKt.kt.
 */

val <T> T?.isNull: Boolean get() = isNull()

val <T> T?.isNotNull: Boolean get() = isNotNull()
