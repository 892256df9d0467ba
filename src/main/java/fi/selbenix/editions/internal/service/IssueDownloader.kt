/*
 * Runs each issue download as an IssueDownload chain of callbacks, one request at a time. It first
 * asks the configured download-info provider for the issue's package URL, then loads the manifest
 * into memory. Next it downloads each page image into the issue directory, with each page's
 * completion starting the next page. Finally it writes manifest.json and the complete marker, then
 * updates the catalog and notifies listeners on the UI thread. configure must run before download,
 * which otherwise returns null. Any failed or non-2xx request ends the chain through fail, and
 * cancel stops the request in flight and keeps later callbacks from continuing.
 */
package fi.selbenix.editions.internal.service

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.MaggioIssue
import fi.selbenix.editions.internal.entitlements.DistDownloadInfo
import fi.selbenix.editions.internal.entitlements.DistDownloadInfoNetworkGateway
import fi.selbenix.editions.internal.entitlements.DistDownloadInfoProviderHolder
import fi.selbenix.editions.internal.entitlements.DownloadInfoCallback
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder
import fi.selbenix.editions.internal.io.IssueFiles
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URL
import java.util.Date
import java.util.UUID

/**
 * Downloads issues into their directory (IssueFiles.issueDir): it asks the download info of the
 * issue, fetches the package manifest it names ({"pages": ["<page image URL>", ...]}), then the
 * page images one by one as page-001.<ext>, ..., and writes manifest.json (title and page files)
 * and the "complete" marker. The reader opens what is there.
 */
internal object IssueDownloader {
    interface ConfigProvider {
        fun issueMaxZoomFactor(): Float
        fun dataEncryptionKey(): String?
        fun dataEncryptionIv(): String?
        fun isDebug(): Boolean
        fun isPreview(): Boolean
    }

    /**
     * IssueDownload calls onDownloadBegan first, then onDownloadCompleted and
     * onDownloadedIssueIsReadyToRead on success, onDownloadFailed on failure or
     * onDownloadCancelled on cancel.
     */
    interface EventListener {
        fun onDownloadBegan(issueValues: ContentValues)
        fun onDownloadCompleted(issueValues: ContentValues, duration: Long)
        fun onDownloadFailed(issueValues: ContentValues)
        fun onDownloadCancelled(issueValues: ContentValues)
        fun onDownloadResumed(issueValues: ContentValues)
        fun onDownloadedIssueIsReadyToRead(issueValues: ContentValues)
        fun onProcessingCompleted(issueValues: ContentValues)
        fun onProcessingStopped(issueValues: ContentValues)
        fun onProcessingResumed(issueValues: ContentValues)
    }

    /**
     * Success, failure and cancel each end with onDownloadProcessFinished, whose cancelled flag is
     * true only for cancel. A missing or expired entitlement reports
     * onIssueDownloadFailedWithNoEntitlements instead, without onDownloadProcessFinished.
     */
    interface DownloadCallbacks {
        fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID)
        fun onDownloadProcessFinished(uuid: UUID, cancelled: Boolean, error: Throwable?)
        fun onIssueReady(uuid: UUID, openIntent: Intent?)
    }

    /**
     * Holds every configure argument, so one volatile write replaces them together and a reader
     * never sees a mix of old and new settings.
     */
    private class Config(
        val context: Context,
        val storageLocation: StorageOption,
        val issueCatalog: IssueCatalog,
        val configProvider: ConfigProvider,
        val eventListener: EventListener,
        val logListener: (String, String) -> Unit,
        val queueChangeListener: () -> Unit
    )

    @Volatile
    private var config: Config? = null

    fun configure(
        context: Context,
        storageLocation: StorageOption,
        issueCatalog: IssueCatalog,
        configProvider: ConfigProvider,
        eventListener: EventListener,
        logListener: (String, String) -> Unit,
        queueChangeListener: () -> Unit
    ) {
        // The application context is kept so this long-lived object does not hold on to an
        // Activity.
        config = Config(context.applicationContext, storageLocation, issueCatalog, configProvider, eventListener, logListener, queueChangeListener)
    }

    /** The directory of an issue, in the configured storage (internal storage before configure). */
    fun issueDir(context: Context, uuid: UUID): File =
        IssueFiles.issueDir(context, config?.storageLocation ?: StorageOption.INTERNAL, uuid)

    /** Starts downloading issue; null when the downloader or the download info is not configured yet. */
    fun download(issue: MaggioIssue, callbacks: DownloadCallbacks, progress: (Long, Long) -> Unit): Cancelable? {
        // The Config read here stays with this download, so a later configure does not change a
        // download already running.
        val config = config ?: return null
        val downloadInfoProvider = DistDownloadInfoProviderHolder.downloadInfoProvider ?: return null
        // start runs after construction, so every field, including issueDir and values, is ready
        // before the first callback.
        return IssueDownload(config, issue, callbacks, progress).also { it.start(downloadInfoProvider) }
    }

    private class IssueDownload(
        private val config: Config,
        private val issue: MaggioIssue,
        private val callbacks: DownloadCallbacks,
        private val progress: (Long, Long) -> Unit
    ) : Cancelable {
        /**
         * Set by cancel on the caller's thread and read in network callbacks, so it is volatile.
         */
        @Volatile
        private var canceled = false
        /**
         * The request in flight, kept so cancel can stop it. fetch sets it before queuing and
         * clears it on completion.
         */
        private var current: URLDownload? = null
        private val started = System.currentTimeMillis()
        /**
         * The same ContentValues, holding guid, name and product tag, is passed to every event of
         * this download.
         */
        private val values = ContentValues().apply {
            put(MaggioIssue.GUID, issue.guid)
            put(MaggioIssue.NAME, issue.name)
            put(MaggioIssue.PRODUCT_TAG, issue.productTag)
        }
        private val issueDir = IssueFiles.issueDir(config.context, config.storageLocation, issue.uuid)

        fun start(provider: fi.selbenix.editions.internal.entitlements.DistDownloadInfoProvider) {
            // Listeners hear about the start and the queue change before the download-info request
            // goes out.
            config.eventListener.onDownloadBegan(values)
            config.queueChangeListener()
            provider.downloadInfo(issue.guid, issue.isAvailableFree, object : DownloadInfoCallback {
                override fun completion(info: DistDownloadInfo?, exception: Exception?, error: DistDownloadInfoNetworkGateway.Error?) {
                    when {
                        // A result that arrives after cancel is dropped, because cancel has
                        // already reported the end.
                        canceled -> Unit
                        info != null -> downloadManifest(info.packageUrl)
                        // Entitlement errors bypass fail, so nothing is logged and
                        // onDownloadProcessFinished is not called for them.
                        error == DistDownloadInfoNetworkGateway.Error.NO_ENTITLEMENTS || error == DistDownloadInfoNetworkGateway.Error.ENTITLEMENTS_EXPIRED -> {
                            config.eventListener.onDownloadFailed(values)
                            callbacks.onIssueDownloadFailedWithNoEntitlements(issue.uuid)
                        }
                        else -> fail(exception ?: Exception("No download info for ${issue.guid}"))
                    }
                }
            })
        }

        private fun downloadManifest(url: URL) {
            // The manifest is fetched into memory because the file argument is null. A JSON error
            // thrown in this block reaches fail through fetch's try.
            fetch(url, null) { download ->
                val pages = JSONObject(download.responseAsUTF8String).getJSONArray("pages")
                // Each page entry is resolved against the manifest URL. With the manifest at
                // ".../p/manifest.json", "img/1.jpg" becomes ".../p/img/1.jpg", while absolute
                // entries stay as they are.
                val urls = (0 until pages.length()).map { URL(url, pages.getString(it)) }
                // The directory must exist before the first page is written into it.
                issueDir.mkdirs()
                downloadPage(urls, 0, ArrayList())
            }
        }

        /**
         * Each page's completion calls this with index + 1, so pages download strictly one after
         * another.
         */
        private fun downloadPage(urls: List<URL>, index: Int, files: MutableList<String>) {
            // Progress is reported before each page and once more as (size, size) at the end. An
            // empty manifest gives progress(0, 0), then finish with no pages.
            progress(index.toLong(), urls.size.toLong())
            if (index == urls.size) {
                finish(files)
                return
            }
            // The extension is taken from the last path segment, and the query is not part of the
            // path. ".../12.webp" gives "webp", a segment without a dot gives "jpg", and take(5)
            // shortens "jpeg2000" to "jpeg2".
            val extension = urls[index].path.substringAfterLast('/').substringAfterLast('.', "jpg").take(5)
            // Page numbers start at 1 and are padded to three digits, so index 0 becomes
            // "page-001.webp". Issues beyond 999 pages get longer names.
            val name = String.format("page-%03d.%s", index + 1, extension)
            fetch(urls[index], File(issueDir, name)) {
                files.add(name)
                downloadPage(urls, index + 1, files)
            }
        }

        private fun finish(files: List<String>) {
            config.issueCatalog.let { catalog ->
                val manifest = JSONObject().put("title", issue.name).put("pages", JSONArray(files))
                // The marker is created only after manifest.json was saved, because || stops at
                // the first failure. An existing marker counts as success, so downloading again
                // over an earlier download does not fail.
                if (!Helpers.saveStringToDisk(File(issueDir, "manifest.json"), manifest.toString()) ||
                    !IssueFiles.completeMarker(issueDir).let { it.exists() || it.createNewFile() }
                ) {
                    fail(Exception("Could not save issue ${issue.guid}"))
                    return
                }
                // The catalog is marked as on disk before any listener hears of success. All of
                // these calls run on the UI thread.
                UiThreadExecutor.execute {
                    catalog.updateOnDiskStateForIssue(issue.uuid, true, true, Date())
                    config.eventListener.onDownloadCompleted(values, System.currentTimeMillis() - started)
                    config.eventListener.onDownloadedIssueIsReadyToRead(values)
                    config.queueChangeListener()
                    callbacks.onIssueReady(issue.uuid, null)
                    callbacks.onDownloadProcessFinished(issue.uuid, false, null)
                }
            }
        }

        /** Runs one request; onSuccess runs for a 2xx answer, anything else fails the issue download. */
        private fun fetch(url: URL, file: File?, onSuccess: (URLDownload) -> Unit) {
            // A canceled download queues no new request, which stops the page chain.
            if (canceled) return
            val networking = AppdataNetworkingHolder.INSTANCE.appdataNetworking
            val download = if (file != null) networking.downloadToFile(url, file) else networking.downloadToMemory(url)
            download.setCanTryResume(false)
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                    current = null
                    if (canceled) return
                    // A request that completes but answers outside 200–299 fails too; for example,
                    // 304 / 100 is 3.
                    if (!success || download.httpStatusCode / 100 != 2) {
                        fail(error ?: Exception("HTTP status ${download.httpStatusCode} for $url"))
                        return
                    }
                    // Exceptions from onSuccess, such as bad manifest JSON or a bad page URL, end
                    // the download through fail instead of escaping the listener.
                    try {
                        onSuccess(download)
                    } catch (e: Exception) {
                        fail(e)
                    }
                }
            })
            // current is set before queueing, so cancel can reach the request as soon as it
            // exists.
            current = download
            networking.queueDownload(download)
        }

        /**
         * Logs the error, reports the failure and queue change, and ends the process with that
         * error.
         */
        private fun fail(error: Exception) {
            Log.warn(error)
            config.logListener("IssueDownloader", "Download of ${issue.guid} failed: $error")
            config.eventListener.onDownloadFailed(values)
            config.queueChangeListener()
            callbacks.onDownloadProcessFinished(issue.uuid, false, error)
        }

        /**
         * A second cancel returns at once, so cancellation is reported only once.
         */
        override fun cancel() {
            if (canceled) return
            canceled = true
            // The stopped request's completion then sees canceled and returns. Pages already saved
            // stay in issueDir, but no complete marker is written for them.
            current?.cancel()
            config.eventListener.onDownloadCancelled(values)
            config.queueChangeListener()
            callbacks.onDownloadProcessFinished(issue.uuid, true, null)
        }

        override fun isCanceled(): Boolean = canceled
    }
}
