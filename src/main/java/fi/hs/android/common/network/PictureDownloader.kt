/*
 * Downloads a picture into a local file only when that file does not exist yet. sync resolves the
 * target file and builds a GET request from the picture's square or regular URL, rewritten by the
 * current remote config. It runs the request through the given Network and writes the body to the
 * file on success.
 */
package fi.hs.android.common.network

import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.isTrue
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.PictureBaseDir
import fi.hs.android.common.api.network.PictureDownloader
import fi.hs.android.common.api.network.sync as networkSync
import fi.hs.android.common.utils.FileUtils
import info.ljungqvist.yaol.Observable
import java.io.File
import mu.KotlinLogging
import okhttp3.Request
import okhttp3.Response

fun pictureDownloader(
    configComponent: Observable<RemoteConfig>,
    network: Network
): PictureDownloader {
    return object : PictureDownloader {
        override fun sync(picture: BoaPicture, destinationFolder: PictureBaseDir, square: Boolean): Boolean {
            logger.debug { "Syncing picture ${picture.id} to $destinationFolder (square: $square)" }
            val file = file(
                picture = picture,
                dir = destinationFolder,
                square = square,
            )
            // An existing file counts as done and is never refreshed, so sync returns true without
            // any network call.
            if (!file.exists()) {
                val request = request(
                    picture = picture,
                    square = square
                )
                val response = request.networkSync(network)
                // Success returns whether the write worked, while a Failure or any other result
                // returns false; both response kinds are closed here.
                return when (response) {
                    is Network.Result.Response.Success -> {
                        val written = writeToFile(response.response, file)
                        FenravoUtils.close(response.response)
                        written
                    }
                    is Network.Result.Response.Failure -> {
                        FenravoUtils.close(response.response)
                        false
                    }
                    else -> false
                }
            }
            return true
        }

        fun file(
            picture: BoaPicture,
            dir: PictureBaseDir,
            square: Boolean,
        ): File = dir.run {
            // The directory is created first so the later write has a parent folder.
            baseDir.mkdirs()
            pictureFile(pictureId = picture.id, square = square)
        }

        fun request(picture: BoaPicture, square: Boolean): Request {
            // The config is read on every call, so a changed remote config applies to the next
            // request.
            val config = configComponent.value.picture
            val originalUrl = if (square) picture.squareUrl else picture.url
            val fullUrl = config.getFinalUrl(originalUrl)
            return Request.Builder()
                .url(fullUrl)
                .get()
                .build()
        }

        fun writeToFile(response: Response, file: File): Boolean {
            return if (response.isSuccessful) {
                // A null body skips the write and leaves null for isTrue; use closes the stream
                // once writing ends.
                response.body?.byteStream()?.use { inputStream ->
                    FileUtils.writeToFile(inputStream, file)
                }.isTrue()
            } else {
                response.close()
                false
            }
        }
    }
}
