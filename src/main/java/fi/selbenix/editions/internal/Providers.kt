/*
 * Implements the public editions interfaces on top of the IssueCatalog. Lookups read catalog
 * issues, while downloads and deletions share one IssueDownloadCoordinator kept in
 * EditionPresenterImpl's companion. File work runs on the background executor before catalog
 * updates and callbacks are posted to the main executor. Reader analytics reach the host through
 * EventSink on the UI thread, and download JWTs come from the host's TokenProvider. Deleting an
 * edition cancels its download first, so the coordinator stops tracking it before the files go.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.StorageOption
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.EditionCoverUrlProvider
import fi.selbenix.editions.EditionDisplayInfo
import fi.selbenix.editions.EditionDisplayInfoProvider
import fi.selbenix.editions.EditionPresenter
import fi.selbenix.editions.EditionProductsProvider
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.EditionsDiskUsageProvider
import fi.selbenix.editions.OpenError
import fi.selbenix.editions.internal.catalog.IssueCatalog
import fi.selbenix.editions.internal.catalog.IssueDownloadCoordinator
import fi.selbenix.editions.internal.entitlements.JwtProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.maggio.reader.Maggio
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executor

internal class EditionProviderImpl(private val issueCatalog: IssueCatalog) : EditionProvider

internal class EditionProductsProviderImpl(private val issueCatalog: IssueCatalog) : EditionProductsProvider

internal class EditionsDiskUsageProviderImpl(
    private val context: Context,
    private val storageLocationProvider: () -> StorageOption,
    private val mainThreadExecutor: Executor,
    private val backgroundExecutor: Executor
) : EditionsDiskUsageProvider

internal class EditionDisplayInfoProviderImpl(private val issueCatalog: IssueCatalog) : EditionDisplayInfoProvider {
    /**
     * Returns null when the catalog does not know the issue; otherwise it copies the catalog
     * fields and builds the cover URL inside tryCatch, since the URL constructor throws on a
     * malformed string.
     */
    override fun displayInfoForEdition(uuid: UUID): EditionDisplayInfo? = issueCatalog.issue(uuid)?.let { issue ->
        EditionDisplayInfo(
            uuid = issue.uuid,
            title = issue.name,
            productName = issue.productName,
            productTag = issue.productTag,
            publishDate = issue.publishDate,
            description = issue.description,
            coverImageUrl = issue.coverImageUrl?.let { fi.selbenix.common.tryCatch { URL(it) } },
            coverImageSize = issue.coverImageSize,
            isAvailableFree = issue.isAvailableFree
        )
    }
}

/**
 * The cover image URL at a size: the image service scales by the width and height query
 * parameters. A side given as 0 is worked out from the cover's own aspect ratio when known.
 */
internal class EditionCoverUrlProviderImpl(private val issueCatalog: IssueCatalog) : EditionCoverUrlProvider {
    override fun coverUrlForEdition(uuid: UUID, size: IntSize): URL? {
        // An issue the catalog does not know, or one without a cover URL string, gives null before
        // any size work.
        val issue = issueCatalog.issue(uuid) ?: return null
        val coverUrl = issue.coverImageUrl ?: return null
        val coverSize = issue.coverImageSize
        // Example: a 600x800 cover asked for at 0x400 gives width 400*600/800 = 300, so 300x400,
        // with integer division truncating. With an unknown or non-positive cover size, the
        // requested size is passed on unchanged, zeros included.
        val target = when {
            coverSize == null || coverSize.width <= 0 || coverSize.height <= 0 -> size
            size.width == 0 -> IntSize(size.height * coverSize.width / coverSize.height, size.height)
            size.height == 0 -> IntSize(size.width, size.width * coverSize.height / coverSize.width)
            else -> size
        }
        return fi.selbenix.common.tryCatch { URL(ScaledImageUrlProvider.scaledImageUrl(coverUrl, target, 1)) }
    }
}

internal class DownloadedEditionsProviderImpl(private val issueCatalog: IssueCatalog) : DownloadedEditionsProvider {
    /**
     * An edition counts as downloaded only when its entry has isReadyToBePreparedForPresentation
     * set, and toSet drops any repeated UUIDs.
     */
    override fun downloadedEditions(): Set<UUID> =
        issueCatalog.filteredIssues { it.isReadyToBePreparedForPresentation }.map { it.uuid }.toSet()
}

/** Deletes downloaded editions: their directory goes on the background executor, then the catalog forgets them. */
internal data class DownloadedEditionsManagerImpl(
    val context: Context,
    val downloadedEditionsProvider: DownloadedEditionsProvider,
    val issueCatalog: IssueCatalog,
    val mainThreadExecutor: Executor,
    val backgroundExecutor: Executor
) : DownloadedEditionsManager {
    override fun deleteEdition(uuid: UUID, completion: () -> Unit) {
        // Cancelling through the shared coordinator stops a download started by
        // EditionPresenterImpl and removes it from the coordinator's map before its directory is
        // deleted.
        EditionPresenterImpl.coordinator(issueCatalog).cancelDownload(uuid)
        val issueDir = IssueDownloader.issueDir(context, uuid)
        // The directory path is resolved on the caller's thread. The deletion runs on the
        // background executor, and only after it returns are the catalog update and completion
        // posted to the main executor, so completion never runs before deleteDirectory has
        // finished.
        backgroundExecutor.execute {
            Helpers.deleteDirectory(issueDir)
            mainThreadExecutor.execute {
                issueCatalog.updateOnDiskStateForIssue(uuid, false, false, null)
                completion()
            }
        }
    }
}

/** Opens downloaded editions in the Maggio reader and starts downloads. */
internal class EditionPresenterImpl(
    private val context: Context,
    private val issueCatalog: IssueCatalog,
    private val downloadedEditionsProvider: DownloadedEditionsProvider
) : EditionPresenter {
    override fun openEdition(uuid: UUID, context: Context, completion: (OpenError?) -> Unit) {
        // The checks run in order: an issue unknown to the catalog gives EDITION_NOT_FOUND even if
        // files exist, and a known issue missing from downloadedEditions gives
        // EDITION_NOT_DOWNLOADED. Every path calls completion synchronously, exactly once.
        val issue = issueCatalog.issue(uuid) ?: return completion(OpenError.EDITION_NOT_FOUND)
        if (uuid !in downloadedEditionsProvider.downloadedEditions()) return completion(OpenError.EDITION_NOT_DOWNLOADED)
        // The context parameter shadows the constructor's context, so both the issue directory and
        // the reader use the caller's context.
        Maggio.getInstance().openIssue(context, IssueDownloader.issueDir(context, uuid), issue.guid, issue.name, issue.productName)
        completion(null)
    }

    /**
     * Adapts the coordinator's listener to the public one and renames the no-entitlements
     * callback. The coordinator returns the running Cancelable when the issue is already
     * downloading. It returns null when the catalog lacks the issue or IssueDownloader gives no
     * download.
     */
    override fun downloadEdition(uuid: UUID, listener: DownloadProgressListener): Cancelable? =
        coordinator(issueCatalog).download(uuid, object : IssueDownloadCoordinator.DownloadProgressListener {
            override fun editionWillStartDownload(uuid: UUID) = listener.editionWillStartDownload(uuid)
            override fun editionDownloadProgress(uuid: UUID, progress: Float, started: Boolean, bytesDownloaded: Long, totalBytesExpected: Long) =
                listener.editionDownloadProgress(uuid, progress, started, bytesDownloaded, totalBytesExpected)
            override fun editionDidDownload(uuid: UUID) = listener.editionDidDownload(uuid)
            override fun editionDidFailDownload(uuid: UUID, error: Exception) = listener.editionDidFailDownload(uuid, error)
            override fun editionDidFailDownloadWithNoEntitlements(uuid: UUID) = listener.editionDidFailWithNoEntitlements(uuid)
        })

    companion object {
        // Only one coordinator is cached. A call with a different catalog instance, compared by
        // identity, replaces it with a new coordinator that starts with an empty download map.
        // Reads and writes go through the synchronized function.
        private var coordinator: IssueDownloadCoordinator? = null

        /** One coordinator per catalog, shared by presenter and manager. */
        @Synchronized
        fun coordinator(issueCatalog: IssueCatalog): IssueDownloadCoordinator =
            coordinator?.takeIf { it.issueCatalog === issueCatalog } ?: IssueDownloadCoordinator(issueCatalog).also { coordinator = it }
    }
}

/** Delivers reader analytics events to the host's listener on the main thread. */
internal class EventSink(private val listener: AnalyticsListener) {
    fun send(event: AnalyticsEvent) {
        // Posting to UiThreadExecutor makes the host's listener run on the UI thread whatever
        // thread send is called from.
        fi.selbenix.common.UiThreadExecutor.execute { listener.onAnalyticsEvent(event) }
    }
}

/** JWTs for issue downloads come from the host's token provider (trigger EDITION_DOWNLOAD). */
internal class JwtTokenProvider(private val tokenProvider: TokenProvider) : JwtProvider {
    override fun provideValidJwt(uuid: UUID?, completion: (jwt: String?, exception: Exception?) -> Unit) {
        // Every request is made as NoToken for this edition with the EDITION_DOWNLOAD trigger. A
        // null token becomes an exception, so the completion gets exactly one of a jwt or an
        // exception.
        tokenProvider.token(TokenProvider.RequestReason.NoToken(uuid), TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD) { token ->
            completion(token, if (token == null) Exception("No token for edition download") else null)
        }
    }
}
