/*
 * Derives the local file location for a downloaded picture under a base directory.
 */
package fi.hs.android.common.api.network

import com.fenravo.android.extensions.plus
import java.io.File

private const val SQUARE_PREFIX = "sqr_"

data class PictureBaseDir(val baseDir: File) {
    fun pictureFile(pictureId: String, square: Boolean): File {
        // Square variants get the sqr_ prefix, so id abc becomes sqr_abc and never collides with
        // the plain abc.
        val name = if (square) {
            SQUARE_PREFIX + pictureId
        } else {
            pictureId
        }
        return baseDir + name
    }
}
