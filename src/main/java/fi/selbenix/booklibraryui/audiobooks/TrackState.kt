/*
 * Download state of one track; Downloading carries a mutable count of downloaded bytes.
 */
package fi.selbenix.booklibraryui.audiobooks

sealed class TrackState {
	object None : TrackState()
	object Queued : TrackState()
	data class Downloading(var downloadedBytes: Long) : TrackState()
	object Downloaded : TrackState()
	data class Failed(val error: Throwable) : TrackState()
}
