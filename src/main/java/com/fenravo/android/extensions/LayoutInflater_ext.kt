/*
 * Returns a new inflater bound to context.withTheme(theme); the original inflater stays as it was.
 */
package com.fenravo.android.extensions

import android.view.LayoutInflater

fun LayoutInflater.withTheme(theme: Int): LayoutInflater = context.withTheme(theme).let(::cloneInContext)
