/*
 * Describes the audio service's shared state: TTS content, playback status, playlist index,
 * playlist, current item and media position. Each value except the media position comes three
 * ways: as a plain property, as a yaol observable and as an androidx data-binding field. So the
 * same state can be read directly, observed in code or bound in layouts.
 */
package fi.hs.android.common.api.audio

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import com.fenravo.android.time.Duration

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable

interface AudioServiceStatus {

	// The TTS content being played: an edition, a feed page or a deeplink
	var content: TtsContent?
	val contentObservable: MutableObservable<TtsContent?>
	val contentObservableField: ObservableField<TtsContent?>

	var status: Status
	val statusObservable: MutableObservable<Status>
	val statusObservableField: ObservableField<Status>

	var index: Int
	val indexObservable: MutableObservable<Int>
	val indexObservableField: ObservableInt

	var playlist: List<PlaylistItem>
	val playlistObservable: MutableObservable<List<PlaylistItem>>
	val playlistObservableField: ObservableField<List<PlaylistItem>>
	var currentPlaylistItem: PlaylistItem?
	val currentPlaylistItemObservable: Observable<PlaylistItem?>
	val currentPlaylistItemObservableField: ObservableField<PlaylistItem?>

	var mediaPosition: MediaPosition
	val mediaPositionObservable: MutableObservable<MediaPosition>

	/**
	 * Position and total duration of the current media; equals and hashCode both use the two
	 * fields, so instances compare by value.
	 */
	class MediaPosition(val position: Duration, val duration: Duration) {
		override fun equals(other: Any?): Boolean {
			if (other === this) return true
			if (other !is MediaPosition) return false
			if (position != other.position) return false
			if (duration != other.duration) return false
			return true
		}

		override fun hashCode(): Int {
			var result = position.hashCode()
			result = 31 * result + duration.hashCode()
			return result
		}

		override fun toString(): String {
			return "MediaPosition(position=$position, duration=$duration)"
		}
	}
}
