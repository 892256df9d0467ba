/*
 * Start and end horizontal pixel offsets of one laid-out child.
 */
package fi.hs.android.dialogs

internal data class ChildLayout(val start: Int, val end: Int)
