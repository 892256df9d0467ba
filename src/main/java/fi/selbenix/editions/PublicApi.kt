package fi.selbenix.editions

import android.app.Activity
import android.content.Context
import fi.selbenix.ads.AppdataNetworking
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import java.net.URL
import java.util.Date
import java.util.UUID

/** Settings of the Editions library; maxZoomFactor limits how far readers zoom into pages. */
class EditionsConfiguration(val maxZoomFactor: Float)

/** Reasons an edition could not be opened. */
enum class OpenError {
    EDITION_NOT_FOUND,
    EDITION_NOT_DOWNLOADED
}

/** Events of the reader that the host can send to its analytics. */
enum class AnalyticsEventId {
    EVENT_DID_NAVIGATE_TO_PAGE,
    EVENT_DID_DESTROY_READING_ACTIVITY
}

/** One reader event; parameters hold its values as strings by name ("IssueGuid", "IssuePageNumber"...). */
class AnalyticsEvent(
    val name: AnalyticsEventId,
    val parameters: Map<String, Any?>,
    val activity: Activity?
) {
    override fun toString(): String = "AnalyticsEvent($name, $parameters)"
}

interface AnalyticsListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}

/** Progress of one edition download, called on the main thread. */
interface DownloadProgressListener {
    fun editionWillStartDownload(editionId: UUID)
    fun editionDownloadProgress(editionId: UUID, progress: Float, started: Boolean, bytesDownloaded: Long, totalBytesExpected: Long)
    fun editionDidDownload(editionId: UUID)
    fun editionDidFailDownload(editionId: UUID, exception: Exception?)
    fun editionDidFailWithNoEntitlements(uuid: UUID?)
}

/** What the host shows of an edition before it is downloaded. */
data class EditionDisplayInfo(
    val uuid: UUID,
    val title: String,
    val productName: String,
    val productTag: String,
    val publishDate: Date,
    val description: String?,
    val coverImageUrl: URL?,
    val coverImageSize: IntSize?,
    val isAvailableFree: Boolean
)

interface EditionDisplayInfoProvider {
    fun displayInfoForEdition(uuid: UUID): EditionDisplayInfo?
}

interface EditionCoverUrlProvider {
    /** The cover image scaled to size (0 for a side leaves it free), or null for an unknown edition. */
    fun coverUrlForEdition(uuid: UUID, size: IntSize): URL?
}

interface EditionPresenter {
    /** Opens a downloaded edition in the reader; completion gets null, or why it could not be opened. */
    fun openEdition(uuid: UUID, context: Context, completion: (OpenError?) -> Unit)

    /** Starts downloading an edition; null when it can't start (unknown edition, or not configured). */
    fun downloadEdition(uuid: UUID, listener: DownloadProgressListener): Cancelable?
}

interface DownloadedEditionsProvider {
    fun downloadedEditions(): Set<UUID>
}

interface DownloadedEditionsManager {
    /** Deletes an edition's files (cancelling its download); completion runs on the main thread. */
    fun deleteEdition(uuid: UUID, completion: () -> Unit)
}

/** The catalog of editions. */
interface EditionProvider

/** The in-app products of editions. */
interface EditionProductsProvider

/** Disk space taken by downloaded editions. */
interface EditionsDiskUsageProvider

internal object AppdataNetworkingPrivateApi {
    fun createAppdataNetworking(context: Context): IAppdataNetworking = AppdataNetworking(context)
}
