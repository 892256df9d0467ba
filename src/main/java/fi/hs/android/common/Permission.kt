/*
 * Checks a permission and requests it, reporting grant and first-denial flags.
 */
package fi.hs.android.common

interface Permission {
    fun isGranted(): Boolean
    fun request(callback: (granted: Boolean, isFirstDenial: Boolean) -> Unit)
}
