/*
 * Turns ExoPlayer DownloadManager callbacks into OfflineTrackEvent values on a shared subject,
 * keyed by the Guid built from each request id. While a download is in the downloading state, a
 * timer on the given scheduler republishes its byte count every 500 ms. The stopped, completed,
 * failed, removing and restarting states, and removal, cancel that timer. trackedDownloads pairs
 * the Download each timer reads with the timer's Disposable.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.Pair

internal class DownloadListener(
    private val offlineTrackEventsPublisher: PublishSubject<OfflineTrackEvent>,
    private val scheduler: Scheduler
) : DownloadManager.Listener {

    /**
     * At most one entry per track, present only between startProgressUpdates and the matching
     * stopProgressUpdates.
     */
    private val trackedDownloads = mutableMapOf<Guid, Pair<Download, Disposable>>()

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // When Guid.newGuid returns null for the request id, the callback is ignored.
        val trackGuid = Guid.newGuid(download.request.id) ?: return
        Log.verbose { "id: $trackGuid, state: ${download.state}, bytes downloaded: ${download.bytesDownloaded}" }
        when (download.state) {
            Download.STATE_QUEUED -> {
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Queued(trackGuid))
            }
            Download.STATE_STOPPED -> {
                stopProgressUpdates(trackGuid)
            }
            Download.STATE_DOWNLOADING -> {
                startProgressUpdates(trackGuid, download)
            }
            Download.STATE_COMPLETED -> {
                stopProgressUpdates(trackGuid)
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Downloaded(trackGuid))
            }
            Download.STATE_FAILED -> {
                stopProgressUpdates(trackGuid)
                // finalException is nullable, so a generic exception keeps DownloadFailed supplied
                // with a non-null value.
                val exception = finalException ?: kotlin.Exception("Failed with no exception")
                Log.error { "Failed: $exception" }
                offlineTrackEventsPublisher.onNext(OfflineTrackEvent.DownloadFailed(trackGuid, exception))
            }
            Download.STATE_REMOVING -> {
                stopProgressUpdates(trackGuid)
            }
            Download.STATE_RESTARTING -> {
                stopProgressUpdates(trackGuid)
            }
        }
    }

    private fun publishDownloadProgress(trackGuid: Guid, download: Download) {
        offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Progress(trackGuid, download.bytesDownloaded))
    }

    private fun startProgressUpdates(trackGuid: Guid, download: Download) {
        publishDownloadProgress(trackGuid, download)
        val currentlyMonitoredProgressUpdate = trackedDownloads[trackGuid]?.first
        // Identity check: repeated callbacks with the same Download object keep the running timer,
        // while a new object disposes it and starts one reading the new object; callbacks with A,
        // A, B leave one timer, for B.
        if (currentlyMonitoredProgressUpdate !== download) {
            trackedDownloads[trackGuid]?.second?.dispose()
            trackedDownloads[trackGuid] = Pair(
                download,
                Observable.interval(500, TimeUnit.MILLISECONDS, scheduler).subscribe {
                    publishDownloadProgress(trackGuid, download)
                }
            )
        }
    }

    private fun stopProgressUpdates(trackGuid: Guid) {
        // Removing and disposing together leaves no timer behind; an absent entry makes this a
        // no-op.
        trackedDownloads.remove(trackGuid)?.second?.dispose()
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        val trackGuid = Guid.newGuid(download.request.id) ?: return
        Log.debug { "Download removed: $trackGuid" }
        stopProgressUpdates(trackGuid)
        offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Deleted(trackGuid))
    }
}
