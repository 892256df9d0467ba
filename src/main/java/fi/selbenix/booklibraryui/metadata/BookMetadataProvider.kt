/*
 * Keeps book metadata in a cache directory as one JSON file per guid, with a matching etag file,
 * and refreshes it with a download that carries the etag. This class's own disk reads, writes and
 * deletes are queued on the background executor, while caller callbacks and download startup go
 * through the main executor. metadata() first hands back the cached copy and then starts the
 * download; a successful download is followed by re-reading the cache file. The parser is built
 * once in the constructor and is used for every cached file.
 */
package fi.selbenix.booklibraryui.metadata

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.feed.RecommendationsDeserializer
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

class BookMetadataProvider(
    private val bookPrefixUrl: URL,
    private val albumPrefixUrl: URL?,
    private val playlistPrefixUrl: URL?,
    private val cacheDir: File,
    private val mainExecutor: Executor,
    private val backgroundExecutor: Executor,
    private val downloadQueue: IUrlDownloadQueue,
    private val downloadFactory: UrlDownloadFactory
) {

    private val gson: Gson

    init {
        // The directory is created asynchronously, so the constructor itself does no disk I/O.
        backgroundExecutor.execute {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
        }
        // Starts from the shared default parser so its settings carry over, adding only the
        // deserializer for recommendation requests.
        val gsonBuilder: GsonBuilder = GsonProvider.getDefaultGson().newBuilder()
        gsonBuilder.registerTypeAdapter(
            RecommendationsRequests::class.java,
            RecommendationsDeserializer()
        )
        gson = gsonBuilder.create()
    }

    fun localMetadata(guid: Guid, localMetadata: (BookMetadata?) -> Unit) {
        backgroundExecutor.execute {
            Log.debug { "Loading cached metadata if it exists." }
            val cachedMetadata = loadMetadataFromDisk(guid)
            mainExecutor.execute {
                localMetadata(cachedMetadata)
            }
        }
    }

    fun metadata(guid: Guid, kind: MediaKind, cachedMetadata: (BookMetadata?) -> Unit, updatedMetadata: (BookMetadata?) -> Unit) {
        backgroundExecutor.execute {
            Log.debug { "Loading cached metadata if it exists." }
            val cachedMetadataValue = loadMetadataFromDisk(guid)
            mainExecutor.execute { cachedMetadata(cachedMetadataValue) }
            // The stored etag is read only when a cached copy parsed, so the request carries an
            // etag only when there is usable local data to fall back on.
            val etag = if (cachedMetadataValue != null) {
                Helpers.loadStringFromDisk(metadataEtagFile(guid))
            } else {
                Log.debug { "No cached metadata, not loading etag." }
                null
            }
            // The download is started from the main executor, after the cached callback has been
            // queued there.
            mainExecutor.execute { startMetadataDownload(guid, kind, etag, updatedMetadata) }
        }
    }

    fun removeCachedEntries(entriesToDelete: List<BookLibraryEntry>) {
        // The guids are taken on the calling thread, so the background task does not read the
        // caller's list.
        val deleteGuids = entriesToDelete.map { it.guid }
        backgroundExecutor.execute {
            for (guid in deleteGuids) {
                metadataFile(guid).delete()
                metadataEtagFile(guid).delete()
            }
        }
    }

    private fun loadMetadataFromDisk(guid: Guid): BookMetadata? {
        val fileContents = Helpers.loadStringFromDisk(metadataFile(guid))
        return if (fileContents != null) {
            // A file that exists but fails to parse is logged and treated like a missing file,
            // which also makes metadata() skip the etag.
            try {
                val response = gson.fromJson(fileContents, BookMetadataResponse::class.java)
                response.metadata
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        } else {
            null
        }
    }

    private fun startMetadataDownload(guid: Guid, kind: MediaKind, etag: String?, updatedMetadata: (BookMetadata?) -> Unit) {
        Log.debug { "Starting metadata download." }
        metadataDownload(guid, kind, etag)
            .download { newEtag ->
                if (newEtag != null) {
                    backgroundExecutor.execute {
                        Helpers.saveStringToDisk(metadataEtagFile(guid), newEtag)
                    }
                }
            }
            .subscribe { result, _ ->
                if (result == EtagDownload.Result.SUCCESS) {
                    backgroundExecutor.execute {
                        val metadata = loadMetadataFromDisk(guid)
                        mainExecutor.execute { updatedMetadata(metadata) }
                    }
                } else {
                    // Any other result calls the callback with null directly, without going
                    // through the main executor.
                    updatedMetadata(null)
                }
            }
    }

    private fun metadataDownload(guid: Guid, kind: MediaKind, etag: String?): BookMetadataDownload {
        // ALBUM and PLAYLIST fall back to the book prefix when their own prefix was not given.
        val prefixUrl = when (kind) {
            MediaKind.BOOK -> bookPrefixUrl
            MediaKind.ALBUM -> albumPrefixUrl ?: bookPrefixUrl
            MediaKind.PLAYLIST -> playlistPrefixUrl ?: bookPrefixUrl
        }
        return BookMetadataDownload(downloadQueue, downloadFactory, prefixUrl, guid, metadataFile(guid), etag)
    }

    /**
     * The name is the guid's string form plus ".json". removeCachedEntries deletes this file and
     * the ".etag" file below.
     */
    private fun metadataFile(guid: Guid): File {
        return File(cacheDir, "$guid.json")
    }

    private fun metadataEtagFile(guid: Guid): File {
        return File(cacheDir, "$guid.etag")
    }
}
