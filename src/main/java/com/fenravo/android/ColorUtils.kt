/*
 * Turns color resources or theme attributes into color ints, wraps them as ColorAttrOrRes, and
 * tests brightness.
 */
package com.fenravo.android

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun isColorLight(color: Int): Boolean {
    // Perceived brightness of the color
    val redLuminance = Color.red(color) * 0.299
    val greenLuminance = Color.green(color) * 0.587
    val blueLuminance = Color.blue(color) * 0.114

    // The weights sum to 1, so brightness lies in 0..1; pure red (255, 0, 0) gives 0.299 and
    // counts as dark.
    val brightness = (redLuminance + greenLuminance + blueLuminance) / 255
    return brightness >= 0.5
}

fun Context.getColorCompat(@ColorRes res: Int) = ContextCompat.getColor(this, res)

fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // With resolveRefs true, references are followed to the final value.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

fun @receiver:AttrRes Int.attrToColorAttrOrRes() = ColorAttrWrapper(this)
fun @receiver:ColorRes Int.colorResToColorAttrOrRes() = ColorResWrapper(this)
