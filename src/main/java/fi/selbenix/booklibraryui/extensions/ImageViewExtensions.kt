/*
 * Sets or clears an ImageView's tint from either a color int or a color resource id, and null
 * removes the tint.
 */
package fi.selbenix.booklibraryui.extensions

import android.content.res.ColorStateList
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun ImageView.setTintColorFromInt(color: Int?) {
    if (color != null) {
        imageTintList = ColorStateList.valueOf(color)
    } else {
        imageTintList = null
    }
}

fun ImageView.setTintColorFromResource(@ColorRes id: Int?) {
    if (id != null) {
        // The resource is turned into a color int through the view's context, then used as a
        // single-color state list.
        imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, id))
    } else {
        imageTintList = null
    }
}
