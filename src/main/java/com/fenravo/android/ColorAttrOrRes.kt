/*
 * Lets callers pass a theme attribute or color resource interchangeably, resolved per Context.
 */
package com.fenravo.android

import android.content.Context

sealed class ColorAttrOrRes {
    abstract fun get(context: Context): Int

    fun getColor(context: Context): Int = get(context)
}
