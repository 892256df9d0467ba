package fi.hs.android.common.api.audio

import android.text.Spannable

/**
 * One entry of the audio queue: an article read aloud or a podcast episode.
 */
abstract class PlaylistItem(
    val id: String,
    val title: Spannable,
    val description: Spannable?,
    val audioUrl: String?,
    val imageUrl: String?,
    val index: Int,
)
