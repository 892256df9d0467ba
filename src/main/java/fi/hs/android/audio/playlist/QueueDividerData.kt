/*
 * Holds the playlist item shown above a queue divider plus the status service. Its hash code
 * depends only on that item.
 */
package fi.hs.android.audio.playlist

import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class QueueDividerData(
    val playlistItemAbove: PlaylistItem,
    val statusService: AudioServiceStatus
) : HashCode by hashCodeOf(playlistItemAbove)
