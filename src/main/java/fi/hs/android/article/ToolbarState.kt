/*
 * A toolbar is either Hiding, which is hidable with an opaque background, or Fading, which starts
 * non-hidable with an alpha chosen by the caller.
 */
package fi.hs.android.article

sealed class ToolbarState {
    abstract val hidable: Boolean
    abstract val backgroundAlpha: Float

    object Hiding : ToolbarState() {
        override val hidable = true
        override val backgroundAlpha = 1f
    }

    data class Fading(override val backgroundAlpha: Float) : ToolbarState() {
        override var hidable = false
    }
}
