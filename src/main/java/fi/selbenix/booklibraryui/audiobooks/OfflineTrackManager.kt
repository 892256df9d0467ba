/*
 * Turns a list of audiobook tracks into offline downloads. For each track it resolves a protected
 * URL and, when the asset has DRM, first stores an offline licence; it then queues the URL with
 * the ExoPlayer DownloadManager. Events from this class and from the DownloadManager listener go
 * into one subject, which is re-emitted on the given scheduler. Pending work is grouped by the
 * caller's id so a whole group can be cancelled, and the track GUID string serves as the download
 * id that delete uses later.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.net.Uri
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject

internal class OfflineTrackManager(
    private val downloadManager: DownloadManager,
    private val protectedUrlFetch: ProtectedUrlFetch,
    private val offlineLicenseStore: OfflineLicenseStore,
    scheduler: Scheduler,
) {
    private val offlineTrackEventsPublisher = PublishSubject.create<OfflineTrackEvent>()
    /**
     * Pending URL and licence subscriptions, keyed by the caller's id and then by track GUID. An
     * entry leaves when its Single ends, and a group is dropped once it is empty.
     */
    private val downloadDisposables = mutableMapOf<String, MutableMap<Guid, Disposable>>()

    val offlineTrackEvents: Observable<OfflineTrackEvent> = offlineTrackEventsPublisher.observeOn(scheduler)

    init {
        downloadManager.addListener(DownloadListener(offlineTrackEventsPublisher, scheduler))
    }

    fun download(id: String, tracks: List<Track>, token: String?) {
        // An empty list returns early, so it emits no events and stores no empty group.
        if (tracks.isEmpty()) return
        tracks.forEach {
            offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Queued(it.guid))
        }
        // Each track gets its own subscription, so one failing track reports DownloadFailed
        // without stopping the others.
        downloadDisposables[id] = tracks.map { track ->
            track.guid to this.protectedUrlFetch.protectedUrls(
                listOf(track.audioAsset.url),
                token
            ).flatMap { urls ->
                val protectedUrl = urls[0]
                // For DRM assets the licence must be stored before the download is queued; map
                // passes the same URL on unchanged.
                if (track.audioAsset.hasDrm) {
                    offlineLicenseStore.downloadLicense(track, protectedUrl, token)
                        .map { protectedUrl }
                } else {
                    Single.just(protectedUrl)
                }
            }.doFinally {
                // This runs after success, error or disposal, so the map holds only work still in
                // progress.
                downloadDisposables[id]?.remove(track.guid)
                checkDisposables(id)
            }.subscribeBy(
                onError = {
                    offlineTrackEventsPublisher.onNext(OfflineTrackEvent.DownloadFailed(track.guid, it))
                },
                onSuccess = { url ->
                    // The track GUID doubles as the download id so it can be removed later
                    downloadManager.addDownload(
                        DownloadRequest.Builder(track.guid.toString(), Uri.parse(url.toString())).build()
                    )
                }
            )
        }.toMap().toMutableMap()
    }

    fun cancelDownload(id: String) {
        // The values are copied first because disposing can trigger the doFinally step, which
        // removes entries from this same map.
        downloadDisposables[id]?.values?.toList()?.forEach { it.dispose() }
        checkDisposables(id)
    }

    fun delete(trackGuids: List<Guid>) {
        trackGuids.forEach {
            downloadManager.removeDownload(it.toString())
            offlineLicenseStore.removeLicense(it)
            offlineTrackEventsPublisher.onNext(OfflineTrackEvent.Deleted(it))
        }
    }

    private fun checkDisposables(id: String) {
        downloadDisposables[id]?.let {
            if (it.isEmpty()) {
                downloadDisposables.remove(id)
            }
        }
    }
}
