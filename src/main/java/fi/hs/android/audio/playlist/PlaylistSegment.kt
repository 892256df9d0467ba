/*
 * A fixed segment whose init adds a single child: the audio queue segment the provider builds from
 * the status service's playlist observable, so its rows follow that playlist.
 */
package fi.hs.android.audio.playlist

import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Segment

/**
 * The playlist screen's list: the queue of the audio service's playlist.
 */
class PlaylistSegment(
    private val segmentProvider: SegmentProvider,
    private val statusService: AudioServiceStatus,
) : ConstantSegment() {

    override val init: Segment.SegmentTransaction.() -> Unit = {
        addSegment(segmentProvider.createAudioQueueSegment(statusService.playlistObservable))
    }
}
