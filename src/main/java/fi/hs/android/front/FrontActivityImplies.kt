/*
 * Logical implication: false only when the receiver is true and right is false.
 */
package fi.hs.android.front

internal inline infix fun Boolean.implies(right: Boolean): Boolean = !this || right
