package fi.hs.android.common.api.audio

import android.text.Spannable

/**
 * Podcast items always pass a null imageUrl to PlaylistItem.
 */
class PodcastPlaylistItem(
    id: String,
    title: Spannable,
    description: Spannable?,
    audioUrl: String?,
    index: Int
) : PlaylistItem(id, title, description, audioUrl, null, index)
