/*
 * Turns the download states of a list of tracks held in a TrackStore into one stream of
 * DownloadProgress values. progress takes a snapshot of the states, derives a starting value with
 * initialProgress and seeds a BehaviorSubject with it. If that value is already terminal, the
 * subject ends at once. Otherwise a listener on trackStateChanged re-reads every state on each
 * change, emits Progress or TrackDownloaded values, and ends the stream on a failure or once every
 * track is Downloaded.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.booklibraryui.audiobooks.DownloadProgress.AllTracksDownloaded
import fi.selbenix.booklibraryui.audiobooks.DownloadProgress.DownloadFailed
import fi.selbenix.booklibraryui.audiobooks.DownloadProgress.Progress
import fi.selbenix.booklibraryui.audiobooks.DownloadProgress.TrackDownloaded
import fi.selbenix.booklibraryui.audiobooks.DownloadProgress.Waiting
import fi.selbenix.booklibraryui.audiobooks.TrackState.Downloaded
import fi.selbenix.booklibraryui.audiobooks.TrackState.Downloading
import fi.selbenix.booklibraryui.audiobooks.TrackState.Failed
import fi.selbenix.booklibraryui.audiobooks.TrackState.None
import fi.selbenix.booklibraryui.audiobooks.TrackState.Queued
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/**
 * Shared by all progress calls; a subscription is removed from it only when its stream errors or
 * completes.
 */
private val disposeBag by lazy { CompositeDisposable() }

fun progress(trackStore: TrackStore, tracks: List<Guid>): CurrentValueObservable<DownloadProgress> {
    // Reassigned by the subscriber after each event, so a track's new state can be compared with
    // its state at the previous event.
    var previousStates = states(tracks, trackStore)
    val initialState = initialProgress(trackStore, previousStates)

    val subject = BehaviorSubject.createDefault(initialState)
    val progressObservable = CurrentValueObservable(subject)

    // A terminal starting state ends the stream here, and no state listener is created.
    when (initialState) {
        is AllTracksDownloaded -> {
            subject.onComplete()
            return progressObservable
        }
        is DownloadFailed -> {
            subject.onError(initialState.error)
            return progressObservable
        }
        else -> Unit
    }

    // Holds the subscription so it can remove itself from the dispose bag once finished
    val disposableHolder = Mutable<Disposable>()
    // Each event carries the guid of a track whose state changed; the filter drops guids outside
    // this list.
    val subscription = trackStore.trackStateChanged
        .filter { guid -> tracks.contains(guid) }
        .subscribe { trackGuid ->
            val currentStates = states(tracks, trackStore)
            val currentState = currentStates[trackGuid]
            val previousState = previousStates[trackGuid]
            when (currentState) {
                is None, is Queued -> Unit
                is Downloading -> subject.onNext(totalProgress(trackStore, currentStates))
                is Failed -> {
                    subject.onError(currentState.error)
                    disposableHolder.value?.let { disposeBag.remove(it) }
                }
                is Downloaded -> {
                    // Only a step from Downloading to Downloaded emits TrackDownloaded; a jump
                    // straight from Queued emits nothing.
                    if (previousState is Downloading) {
                        trackStore.track(trackGuid)?.let { track ->
                            subject.onNext(TrackDownloaded(track))
                        }
                    }
                    // With tracks A and B, the event that first sees both Downloaded emits
                    // AllTracksDownloaded, completes the subject and drops the subscription.
                    if (currentStates.values.all { it is Downloaded }) {
                        subject.onNext(AllTracksDownloaded)
                        subject.onComplete()
                        disposableHolder.value?.let { disposeBag.remove(it) }
                    }
                }
                null -> Log.warn { "No state for guid: $trackGuid" }
            }
            previousStates = currentStates
        }
    // Set only after subscribe returns, so the removal calls above find a value only for events
    // delivered after this line.
    disposableHolder.value = subscription
    disposeBag.add(subscription)

    return progressObservable
}

private fun states(list: List<Guid>, store: TrackStore) =
    list.associateWith { store.state(it) }

private fun initialProgress(
    trackStore: TrackStore,
    states: Map<Guid, TrackState>
): DownloadProgress = when {
    // Checked before Failed, so an empty list, for which all() is true, also starts as
    // AllTracksDownloaded.
    states.values.all { it is Downloaded } -> AllTracksDownloaded
    // When several tracks have failed, the error of the first in list order is used.
    states.values.any { it is Failed } -> DownloadFailed(states.values.filterIsInstance<Failed>().first().error)
    states.values.any { it is Downloading } -> totalProgress(trackStore, states)
    else -> Waiting
}

private fun totalProgress(
    trackStore: TrackStore,
    states: Map<Guid, TrackState>
): Progress {
    val downloadedProgressBytes = states.values
        .filterIsInstance<Downloading>()
        .map { it.downloadedBytes }
        .sum()
    // A Downloaded track counts at its full byteLength; a guid the store can't resolve adds 0.
    val alreadyDownloadedBytes = states
        .filter { it.value is Downloaded }
        .map { trackState ->
            val trackDownloaded = trackStore.track(trackState.key)
            trackDownloaded?.byteLength ?: 0L
        }
        .sum()
    // Unresolved tracks are left out of the total. Example: tracks of 100 and 300 bytes, the first
    // Downloaded and the second Downloading at 50, give Progress(150, 400).
    val totalByteLength = states
        .keys
        .mapNotNull(trackStore::track)
        .map { it.byteLength }
        .sum()

    return Progress(downloadedProgressBytes + alreadyDownloadedBytes, totalByteLength)
}
