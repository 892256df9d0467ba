/*
 * Three pieces of reading list sync: the networking POSTs the pending edits and parses the
 * server's list, the server disk store keeps the last list received, and the event store keeps the
 * edits still pending. The stores do all file work on the background executor, and the event store
 * loads the pending edits into memory once and rewrites the whole file on each change; results
 * come back on the main executor.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

/**
 * The reading list server (the appconfig's reading_list_sync_url, or read_books_list_sync_url):
 * POST {"edits":[IdentifiedReadingListEdit]} with the user's token, answered by
 * {"reading_list": {"items":[{"guid","changed_at"}]}}.
 */
class ReadingListSyncNetworking(
    private val url: URL,
    private val downloadFactory: UrlDownloadFactory,
    tokenProvider: TokenProvider,
    private val tokenTrigger: TokenProvider.TokenRequestTrigger,
    downloadQueue: IUrlDownloadQueue,
    private val gson: Gson
) {
    private class Request(val edits: List<IdentifiedReadingListEdit>)

    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    /**
     * All edits go in one POST; the body is parsed inside map, so an exception from Gson ends the
     * Single with that error.
     */
    fun update(edits: List<IdentifiedReadingListEdit>): Single<ReadingListResponse> =
        tokenProviderDownload.performToSingle({
            downloadFactory.downloadToMemory(url).apply {
                requestMethod = URLDownload.RequestMethod.POST
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)
                bytesToUpload = gson.toJson(Request(edits)).toByteArray()
            }
        }, tokenTrigger).map { gson.fromJson(it.responseAsUTF8String, ReadingListResponse::class.java) }
}

/** The last reading list the server sent, saved as JSON. */
class ReadingListSyncServerDiskStore(
    private val file: File,
    private val gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor
) {
    /**
     * A Single cannot emit null, hence the Optional: no text or unreadable text gives
     * Optional(null), errors are only logged, and the Single always succeeds.
     */
    fun read(): Single<Optional<ReadingList?>> = Single.create { emitter ->
        backgroundExecutor.execute {
            val list = try {
                Helpers.loadStringFromDisk(file)?.let { gson.fromJson(it, ReadingList::class.java) }
            } catch (e: Exception) {
                Log.warn(e)
                null
            }
            mainExecutor.execute { emitter.onSuccess(Optional(list)) }
        }
    }

    fun save(readingList: ReadingList) {
        // The list is serialised on the calling thread, so the file gets the list as it was at the
        // call even though the write runs later.
        val json = gson.toJson(readingList)
        backgroundExecutor.execute { Helpers.saveStringToDisk(file, json) }
    }
}

/** The reading list edits not yet accepted by the server, saved as JSON. */
class ReadingListEventStore(
    private val file: File,
    private val gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor
) {
    /**
     * Null until the first loaded(), then one shared list that every change locks on.
     */
    private var edits: MutableList<IdentifiedReadingListEdit>? = null

    /** All stored edits after adding newEdits (which are saved too). */
    fun allEdits(newEdits: List<IdentifiedReadingListEdit>?): Single<List<IdentifiedReadingListEdit>> = Single.create { emitter ->
        backgroundExecutor.execute {
            val all = loaded()
            synchronized(all) {
                newEdits?.let { all.addAll(it) }
                // The file is written only when edits were added, so null or an empty list just
                // reads.
                if (!newEdits.isNullOrEmpty()) write(all)
            }
            // A copy, so the consumer on the main executor is not affected by later removals.
            val result = synchronized(all) { all.toList() }
            mainExecutor.execute { emitter.onSuccess(result) }
        }
    }

    fun removeEdits(removed: List<IdentifiedReadingListEdit>) {
        // Matching by id removes every stored edit with one of these ids, duplicates included.
        val ids = removed.map { it.id }.toSet()
        backgroundExecutor.execute {
            val all = loaded()
            synchronized(all) {
                all.removeAll { it.id in ids }
                write(all)
            }
        }
    }

    fun clear() {
        backgroundExecutor.execute {
            val all = loaded()
            synchronized(all) {
                // The file ends up holding an empty JSON list rather than being deleted.
                all.clear()
                write(all)
            }
        }
    }

    private fun loaded(): MutableList<IdentifiedReadingListEdit> {
        edits?.let { return it }
        val read: List<IdentifiedReadingListEdit> = try {
            Helpers.loadStringFromDisk(file)?.let {
                // The TypeToken carries the element type that List loses to erasure.
                gson.fromJson<List<IdentifiedReadingListEdit>>(it, object : TypeToken<List<IdentifiedReadingListEdit>>() {}.type)
            } ?: emptyList()
        } catch (e: Exception) {
            Log.warn(e)
            // No text or unreadable text starts an empty list; only errors are logged.
            emptyList()
        }
        return read.toMutableList().also { edits = it }
    }

    private fun write(all: List<IdentifiedReadingListEdit>) {
        Helpers.saveStringToDisk(file, gson.toJson(all))
    }
}
