package com.fenravo.android.extensions

import android.graphics.Point

/**
 * Extension functions for [android.graphics.Point].
 */

/**
 * Width value extracted from the point's x value.
 */
public val Point.width: Int
    get() = x

/**
 * Height value extracted from the point's y value.
 */
public val Point.height: Int
    get() = y

/**
 * Gets the smaller value between the point's x and y values.
 */
public val Point.smaller: Int
    get() = when {
        // When x and y are equal, x is returned, so this always yields the minimum.
        x > y -> y
        else -> x
    }
