/*
 * Lets Picasso download images through a Cronet engine that has an on-disk HTTP cache. create must
 * run off the main thread; it builds the engine with a named cache directory and a computed cache
 * size. load opens one connection per request, turns Picasso's network policy into the
 * connection's useCaches flag, fails on any status of 300 or above, and returns the open body
 * stream. shutdown stops the shared engine.
 */
package fi.selbenix.common

import android.content.Context
import android.net.Uri
import com.squareup.picasso.Downloader
import com.squareup.picasso.NetworkPolicy
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.chromium.net.CronetEngine

class PicassoCronetDownloader(
    private val cronetEngine: CronetEngine,
    private val networkStateProvider: NetworkStateProvider
) : Downloader {
    @Throws(IOException::class)
    override fun load(uri: Uri?, networkPolicy: Int): Downloader.Response? {
        val connection = cronetEngine.openConnection(URL(uri?.toString())) as HttpURLConnection
        // With policy 0 and a connection, useCaches is true; with NO_CACHE, disk reads are
        // skipped, so caches stay off unless the device is offline.
        connection.useCaches = useCaches(networkPolicy)

        connection.connect()

        val responseCode = connection.responseCode
        val responseMessage = connection.responseMessage
        // Redirect codes count too, so the connection is closed and Picasso receives the status
        // code in the exception.
        if (responseCode >= 300) {
            connection.disconnect()
            throw Downloader.ResponseException(
                "$responseCode $responseMessage",
                networkPolicy,
                responseCode
            )
        }

        // A missing header gives null, which is then reported as a length of 0.
        val contentLength: Long? = tryCatch { connection.getHeaderField("content-length")?.toLong() }

        // The false flag tells Picasso this response is not reported as coming from its own cache.
        return Downloader.Response(
            connection.inputStream,
            false,
            contentLength ?: 0L
        )
    }

    /**
     * Caches are used when offline, when the policy has no flags, when it is offline-only, or when
     * it skips neither disk-cache read nor write.
     */
    private fun useCaches(networkPolicy: Int): Boolean {
        return (!networkStateProvider.isInternetConnectionAvailable || networkPolicy == 0 ||
            NetworkPolicy.isOfflineOnly(networkPolicy) || (NetworkPolicy.shouldReadFromDiskCache(
            networkPolicy
        ) && NetworkPolicy.shouldWriteToDiskCache(networkPolicy)))
    }

    override fun shutdown() {
        // Errors from stopping the engine are not passed on to Picasso.
        tryCatch { cronetEngine.shutdown() }
    }

    companion object {
        fun create(
            context: Context,
            networkStateProvider: NetworkStateProvider,
            cacheDirName: String = "picasso-cache-2"
        ): PicassoCronetDownloader {
            // Building the engine and sizing its cache directory are kept off the main thread.
            Assertions.assertNotMainThread()

            val cacheDir = cacheDir(context, cacheDirName)

            val cronetEngine = CronetFactory.create(
                context,
                false,
                cacheDir,
                calculateDiskCacheSize(cacheDir)
            )

            return PicassoCronetDownloader(cronetEngine, networkStateProvider)
        }

        fun deleteLegacyPicassoCache(context: Context) {
            val legacyCacheDirectory = legacyCacheDir(context)
            // Deletion only happens when the old directory exists, so repeated calls do nothing
            // once it is gone.
            if (legacyCacheDirectory.exists()) {
                Helpers.deleteDirectory(legacyCacheDirectory)
            }
        }
    }
}
