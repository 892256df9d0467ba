package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/**
 * Events about offline audio track downloads.
 */
sealed class OfflineTrackEvent {
    /**
     * Download has been queued
     */
    data class Queued(val trackGuid: Guid) : OfflineTrackEvent()

    /**
     * Download progress update
     */
    data class Progress(val trackGuid: Guid, val downloadedBytes: Long) : OfflineTrackEvent()

    /**
     * Content has been downloaded
     */
    data class Downloaded(val trackGuid: Guid) : OfflineTrackEvent()

    /**
     * Download has failed
     */
    data class DownloadFailed(val trackGuid: Guid, val error: Throwable) : OfflineTrackEvent()

    /**
     * Downloaded data has been removed
     */
    data class Deleted(val trackGuid: Guid) : OfflineTrackEvent()
}
