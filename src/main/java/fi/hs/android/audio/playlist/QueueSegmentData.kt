/*
 * Holds one queue row's playlist item together with the services its view needs. The hash code
 * comes from the item alone, so the status service, binding handler and private component provider
 * don't affect it.
 */
package fi.hs.android.audio.playlist

import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class QueueSegmentData(
    private val componentProvider: ComponentProvider,
    val playlistItem: PlaylistItem,
    val statusService: AudioServiceStatus,
    val audioServiceBindingHandler: AudioServiceBindingHandler
) : HashCode by hashCodeOf(playlistItem)
