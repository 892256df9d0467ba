/*
 * Color source that resolves a theme attribute against the Context's theme.
 */
package com.fenravo.android

import android.content.Context

data class ColorAttrWrapper(val attr: Int) : ColorAttrOrRes() {
    override fun get(context: Context): Int = context.colorFromAttr(attr)
}
