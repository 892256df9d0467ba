package fi.hs.android.audioservice

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import com.fenravo.android.time.Duration

import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.audio.TtsContent

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.mutableObservable

/**
 * Each state value is a mutable observable. It is exposed both as a delegated property and as a
 * data-binding field fed from that same observable.
 */
internal class AudioServiceStatusImpl : AudioServiceStatus {

    override val playlistObservable: MutableObservable<List<PlaylistItem>> = mutableObservable(listOf<PlaylistItem>())

    override var playlist by playlistObservable

    override val playlistObservableField: ObservableField<List<PlaylistItem>> = playlistObservable.observableField()

    /**
     * The index starts at -1, before any position in the playlist.
     */
    override val indexObservable: MutableObservable<Int> = mutableObservable(-1)

    override var index by indexObservable

    override val indexObservableField: ObservableInt = indexObservable.primitive()

    override val currentPlaylistItemObservable = mutableObservable<PlaylistItem?>(null)

    override var currentPlaylistItem by currentPlaylistItemObservable

    override val currentPlaylistItemObservableField = currentPlaylistItemObservable.observableField()

    override val statusObservable = mutableObservable(Status.IDLE)

    override var status by statusObservable

    override val statusObservableField = statusObservable.observableField()

    override val contentObservable = mutableObservable<TtsContent?>(null)

    override var content by contentObservable

    override val contentObservableField = contentObservable.observableField()

    /**
     * The media position starts with both durations at zero.
     */
    override val mediaPositionObservable =
        mutableObservable(AudioServiceStatus.MediaPosition(Duration.ZERO, Duration.ZERO))

    override var mediaPosition by mediaPositionObservable

    val mediaPositionObservableField = mediaPositionObservable.observableField()
}
