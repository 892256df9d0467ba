/*
 * Small helpers: a stack peek that returns null when empty, do-nothing lambdas, and a property
 * setter that returns its value.
 */
package com.fenravo.android.extensions

import java.util.Stack
import kotlin.reflect.KMutableProperty0

fun <T> Stack<T>.peekOrNull(): T? = if (empty()) null else peek()

val noOp1: (Any?) -> Unit = {}

val noOp2: (Any?, Any?) -> Unit = { _, _ -> }

val noOp3: (Any?, Any?, Any?) -> Unit = { _, _, _ -> }

infix fun <T> T.setTo(property: KMutableProperty0<in T>): T = also { property.set(it) }
