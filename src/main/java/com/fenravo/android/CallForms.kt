package com.fenravo.android

/*
 * The forms some callers use for declarations made in another form: the function forms of the
 * pass value, the property forms of isNull() and isNotNull() (FenravoUtilsKt.kt).
 */

fun getPass() = pass

fun pass() = pass

val <T> T?.isNull: Boolean get() = isNull()

val <T> T?.isNotNull: Boolean get() = isNotNull()
