/*
 * Function object that always returns the visibility fixed at construction.
 */
package fi.hs.android.front

internal class FrontActivityVisibleProvider(private val visible: Boolean) : () -> Boolean {
    override fun invoke(): Boolean = visible
}
