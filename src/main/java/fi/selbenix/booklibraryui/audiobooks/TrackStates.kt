/*
 * Mirrors each track's download state in a concurrent map fed from two sources: offline track
 * events subscribed in init, and a bulk read of the download index in loadStates. Only
 * event-driven changes go through setState and are announced on stateChanged. loadStates writes
 * the map directly and emits nothing.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * TrackStates keeps track of the state of different audio contents on disk
 */
class TrackStates(
	private val downloadIndex: DownloadIndex,
	offlineTrackEventsObservable: Observable<OfflineTrackEvent>,
) {

	private var isLoadingStates = false

	private val trackStates = ConcurrentHashMap<Guid, TrackState>()

	private val stateChangedSubject = PublishSubject.create<Guid>()

	val stateChanged: Observable<Guid> = stateChangedSubject

	init {
		// Each event replaces the stored state as a whole, so Progress stores a new Downloading
		// object rather than updating the existing one's byte count.
		offlineTrackEventsObservable.subscribeBy(
			onNext = { event ->
				when (event) {
					is OfflineTrackEvent.Queued -> setState(event.trackGuid, TrackState.Queued)
					is OfflineTrackEvent.Progress -> setState(
						event.trackGuid,
						TrackState.Downloading(event.downloadedBytes)
					)
					is OfflineTrackEvent.Downloaded -> setState(event.trackGuid, TrackState.Downloaded)
					is OfflineTrackEvent.DownloadFailed -> setState(
						event.trackGuid,
						TrackState.Failed(event.error)
					)
					is OfflineTrackEvent.Deleted -> setState(event.trackGuid, TrackState.None)
				}
			},
		)
	}

	fun loadStates(trackGuids: List<Guid>) {
		Assertions.assertNotMainThread()
		Log.debug { "Loading on-disk states for ${trackGuids.size} tracks" }
		// A call made while another load is running returns without reading the index.
		if (isLoadingStates) return
		isLoadingStates = true
		try {
			for (trackGuid in trackGuids) {
				val download = downloadIndex.getDownload(trackGuid.toString())
				// Only completed downloads are recorded. Queued, failed or missing index entries
				// leave the track's current state as it was, which is None if nothing was ever
				// stored.
				if (download?.state == Download.STATE_COMPLETED) {
					trackStates[trackGuid] = TrackState.Downloaded
				}
			}
		} finally {
			isLoadingStates = false
		}
	}

	/**
	 * A track never seen reports None, the same state a Deleted event stores.
	 */
	fun state(trackGuid: Guid): TrackState = trackStates[trackGuid] ?: TrackState.None

	private fun setState(trackGuid: Guid, newState: TrackState) {
		trackStates[trackGuid] = newState
		stateChangedSubject.onNext(trackGuid)
	}
}
