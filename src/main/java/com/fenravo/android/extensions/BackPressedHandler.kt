package com.fenravo.android.extensions

/**
 * A screen part that can consume a back press before its activity does.
 */
interface BackPressedHandler {
    /**
     * @return true when the back press was handled here.
     */
    fun onBackPressed(): Boolean
}
