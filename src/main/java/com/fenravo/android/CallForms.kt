package com.fenravo.android

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes

/*
 * The forms some callers use for declarations made in another form: the function forms of the
 * pass value, the property forms of isNull() and isNotNull() (FenravoUtilsKt.kt), and plain-argument
 * forms of extensions in FenravoUtilsKt.kt and ColorUtils.kt.
 */

fun getPass() = pass

fun pass() = pass

val <T> T?.isNull: Boolean get() = isNull()

val <T> T?.isNotNull: Boolean get() = isNotNull()

@JvmName("isNullValue")
fun <T> isNull(value: T): Boolean = value.isNull()

val Int.isColorLight: Boolean get() = isColorLight(this)

fun colorFromAttr(context: Context, @AttrRes attr: Int): Int = context.colorFromAttr(attr)

fun attrToColorAttrOrRes(@AttrRes attr: Int): ColorAttrWrapper = attr.attrToColorAttrOrRes()

fun colorResToColorAttrOrRes(@ColorRes res: Int): ColorResWrapper = res.colorResToColorAttrOrRes()

/** The receiver form of runInUi(f): posts this function to the main thread. */
fun (() -> Unit).runInUi() = runInUi(this)
