/*
 * Supplies a fixed string constant used as a no-toolbar label.
 */
package fi.hs.android.front

@Suppress("NOTHING_TO_INLINE", "SpellCheckingInspection")
internal inline fun FrontActivityNoToolbarLabel() = "NO TOOLBAR"
