/*
 * Returns a view group's direct children as a new list in index order.
 */
package com.fenravo.android.extensions

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: List<View>
    get() = (0 until childCount).map(::getChildAt)
