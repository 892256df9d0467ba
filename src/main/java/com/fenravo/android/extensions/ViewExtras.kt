package com.fenravo.android.extensions

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/*
 * Function forms of the properties in ViewExtensions.kt and LayoutParamsExtensions.kt.
 */

fun View.getActivity(): Activity? = activity

fun View.setLayoutParamsHeight(height: Int) {
    layoutParamsHeight = height
}

fun View.setLayoutParamsWidth(width: Int) {
    layoutParamsWidth = width
}

fun View.setLayoutParamsWeight(weight: Float) {
    layoutParamsWeight = weight
}

fun View.setLayoutParamsMarginTop(margin: Int) {
    layoutParamsMarginTop = margin
}

fun View.setLayoutParamsMarginBottom(margin: Int) {
    layoutParamsMarginBottom = margin
}

fun View.setLayoutGravity(gravity: Int) {
    layoutGravity = gravity
}

fun ViewGroup.LayoutParams.setGravity(gravity: Int) {
    this.gravity = gravity
}

/**
 * The first view of type [T] (the receiver included, depth first) that matches [predicate].
 */
inline fun <reified T : View> View.findAnyChildOfType(crossinline predicate: (T) -> Boolean): T? =
    findAnyChild { it is T && predicate(it) } as T?
