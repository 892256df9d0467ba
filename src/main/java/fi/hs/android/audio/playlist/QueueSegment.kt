/*
 * Turns the audio service's playlist into list rows. Each time the playlist observable emits,
 * update adds an item row and a divider row for each entry. Item rows bind through
 * QueueSegmentData, which carries the handlers and status the row needs, while divider rows bind
 * nothing.
 */
package fi.hs.android.audio.playlist

import fi.hs.android.audio.databinding.AudioPlaylistDividerBinding
import fi.hs.android.audio.databinding.AudioPlaylistItemBinding
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

/**
 * Shared by all queue segments: it inflates a playlist item row and passes the data to setData.
 */
private val itemDelegate = BindingDelegate.create<QueueSegmentData, AudioPlaylistItemBinding>(
    { inflater, parent, attachToParent, _ -> AudioPlaylistItemBinding.inflate(inflater, parent, attachToParent) }
) { binding, data -> binding.setData(data) }

/**
 * The divider's data is never bound to its view.
 */
private val dividerDelegate = BindingDelegate.create<QueueDividerData, AudioPlaylistDividerBinding>(
    { inflater, parent, attachToParent, _ -> AudioPlaylistDividerBinding.inflate(inflater, parent, attachToParent) }
) { _, _ -> }

/**
 * The queue of the audio service: each playlist item followed by a divider, so item i is at row
 * 2 * i.
 */
class QueueSegment(
    private val statusService: AudioServiceStatus,
    private val componentProvider: ComponentProvider,
    private val audioServiceBindingHandler: AudioServiceBindingHandler,
) : Segment<List<PlaylistItem>>() {

    override val observable: Observable<List<PlaylistItem>> = statusService.playlistObservable

    /**
     * Example: three items give six rows, the last a divider, and an empty playlist gives none.
     */
    override val update: Segment.SegmentTransaction.(List<PlaylistItem>) -> Unit = { playlist ->
        playlist.forEach { item ->
            add(itemDelegate, QueueSegmentData(componentProvider, item, statusService, audioServiceBindingHandler))
            add(dividerDelegate, QueueDividerData(item, statusService))
        }
    }
}
