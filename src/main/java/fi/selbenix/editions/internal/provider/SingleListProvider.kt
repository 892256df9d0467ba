/*
 * Downloads one feed through an etag-aware request and stores the result in that feed's file.
 * update sends the stored hash so the feed can answer with a diff, while the etag lets an
 * unchanged feed answer NOT_MODIFIED. A successful body is handled on backgroundExecutor by store,
 * which applies a diff to the stored list or takes the full list, saves it and records its new
 * hash. Any failure in store clears the etag so the next update downloads again.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Helpers
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.io.configureUrlDownload
import fi.selbenix.editions.internal.model.IssuesEtagStore
import fi.selbenix.editions.internal.model.IssuesHashStore
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executor

/**
 * Keeps one feed's issues list (issues-<feed id>.json) up to date. The feed answers with the full
 * list ({"issues_hash", "issues": [...]}) or, when it knows the stored hash (sent as
 * ?issues_hash=), with a diff ({"issues_hash", "previous_issues_hash", "issues_diff": [...]})
 * that is applied to the stored list. The Single gives true when the stored list changed.
 */
internal class SingleListProvider(
    private val url: String,
    private val downloadQueue: IUrlDownloadQueue,
    private val issuesEtagStore: IssuesEtagStore,
    private val issuesHashStore: IssuesHashStore,
    private val backgroundExecutor: Executor,
    private val issuesOrgJsonFileFactory: (String) -> File?
) : EditionsProvider {
    /**
     * Computed once from the URL. It keys this feed's file, stored hash and stored etag.
     */
    private val feedId = urlToId(url)

    override fun update(): Single<Boolean> {
        val subject = SingleSubject.create<Boolean>()
        val file = issuesOrgJsonFileFactory(feedId) ?: return Single.error(Exception("No file for feed $url"))
        // The hash is sent only while the stored list file exists, because a diff answer needs
        // that file to be applied to.
        val hash = issuesHashStore.issuesHashForFeedId(feedId)?.takeIf { file.exists() }
        // The hash is appended with '&' when the URL already has a query. For example,
        // "feed?org=a" with hash h1 becomes "feed?org=a&issues_hash=h1".
        val requestUrl = if (hash != null) "$url${if ('?' in url) '&' else '?'}issues_hash=$hash" else url
        val download = configureUrlDownload(requestUrl, downloadQueue)
        EtagDownload(download, downloadQueue).download(object : EtagDownload.Delegate {
            // The stored etag is likewise ignored without the file, so a NOT_MODIFIED answer
            // cannot leave the feed with no list.
            override var etag: String?
                get() = issuesEtagStore.etagForFeedId(feedId)?.takeIf { file.exists() }
                set(value) = issuesEtagStore.saveEtagForFeedId(feedId, value)

            override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                when (result) {
                    EtagDownload.Result.NOT_MODIFIED -> subject.onSuccess(false)
                    EtagDownload.Result.FAILED -> subject.onError(Exception("Issues list download failed: $url"))
                    // Parsing, diff application and the disk write run on backgroundExecutor, not
                    // in the download callback.
                    EtagDownload.Result.SUCCESS -> backgroundExecutor.execute { store(download, file, subject) }
                }
            }
        })
        return subject
    }

    private fun store(download: URLDownload, file: File, subject: SingleSubject<Boolean>) {
        try {
            val body = download.responseAsUTF8String
            val json = JSONObject(body)
            // The presence of "issues_diff" alone decides between a diff answer and a full list.
            val newList = if (json.has("issues_diff")) {
                val diff = CatalogDiff.fromData(body) ?: throw Exception("Invalid issues diff from $url")
                val current = Helpers.loadStringFromDisk(file) ?: throw Exception("No stored list for diff from $url")
                // blockingGet waits for the diff result on this background thread, and any error
                // it throws is caught below.
                applyDiffToCatalog(current, download, diff).blockingGet()
            } else {
                body
            }
            if (!Helpers.saveStringToDisk(file, newList)) throw Exception("Could not save issues list $file")
            // The hash is read from the saved list itself. A missing or empty "issues_hash" stores
            // null, so the next request asks for the full list.
            issuesHashStore.saveIssuesHashForFeedId(feedId, JSONObject(newList).optString("issues_hash").ifEmpty { null })
            subject.onSuccess(true)
        } catch (e: Exception) {
            // Clearing the etag means the next update cannot get NOT_MODIFIED for a list that was
            // not stored, so the feed is fetched in full again.
            issuesEtagStore.saveEtagForFeedId(feedId, null)
            subject.onError(e)
        }
    }
}
