/*
 * Color source that resolves a color resource through ContextCompat for the Context.
 */
package com.fenravo.android

import android.content.Context

data class ColorResWrapper(val res: Int) : ColorAttrOrRes() {
    override fun get(context: Context): Int = context.getColorCompat(res)
}
