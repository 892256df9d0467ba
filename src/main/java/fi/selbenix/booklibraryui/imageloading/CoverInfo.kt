/*
 * Holds a cover's URL and pixel size; empty means no cover.
 */
package fi.selbenix.booklibraryui.imageloading

import java.net.URL

data class CoverInfo(val url: URL?, val width: Int, val height: Int) {
    companion object {
        val empty = CoverInfo(null, 0, 0)
    }
}
