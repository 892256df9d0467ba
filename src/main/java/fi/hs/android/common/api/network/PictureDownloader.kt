/*
 * Contract for a blocking picture fetch into a PictureBaseDir that reports a Boolean result.
 */
package fi.hs.android.common.api.network

import fi.hs.android.common.api.model.BoaPicture

interface PictureDownloader {
    fun sync(picture: BoaPicture, baseDir: PictureBaseDir, square: Boolean): Boolean
}
