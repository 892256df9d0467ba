/*
 * Serializable picture contract with width, height and an aspect ratio derived from them.
 */
package fi.hs.android.common.api.model

import java.io.Serializable

interface Picture : Serializable {
    val id: String
    val width: Int
    val height: Int
    /**
     * Height divided by width: 100 high by 200 wide gives 0.5, and a zero or negative side gives
     * null.
     */
    val ratio: Double?
        get() {
            val h = if (height > 0) height else null
            val w = if (width > 0) width else null
            return if (w != null && h != null) h.toDouble() / w.toDouble() else null
        }
}
