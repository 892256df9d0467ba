package com.fenravo.android.extensions

import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display

/**
 * @return [DisplayMetrics] for this [Display]
 */
val Display.metrics: DisplayMetrics
    get() = DisplayMetrics().also { getMetrics(it) }

/**
 * @return [Point] with x = width and y = height
 */
val Display.size: Point
    get() = Point().also { getSize(it) }

/**
 * @return [Point] with x = width and y = height
 */
val Display.realSize: Point
    get() = Point().also { getRealSize(it) }
