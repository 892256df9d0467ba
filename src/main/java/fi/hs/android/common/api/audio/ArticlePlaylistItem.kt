package fi.hs.android.common.api.audio

import android.text.Spannable

/**
 * The duration argument is accepted but never passed on to PlaylistItem.
 */
class ArticlePlaylistItem(
    id: String,
    title: Spannable,
    description: Spannable?,
    audioUrl: String?,
    @Suppress("UNUSED_PARAMETER")
    duration: Long,
    imageUrl: String?,
    index: Int
) : PlaylistItem(id, title, description, audioUrl, imageUrl, index)
