package fi.hs.android.common.api.audio

import android.text.Spannable

/**
 * The date argument is accepted but never passed on to PlaylistItem.
 */
class ArticlePlaylistItem(
    id: String,
    category: Spannable,
    title: Spannable?,
    plainTextTitle: String?,
    @Suppress("UNUSED_PARAMETER")
    date: Long,
    pictureUrl: String?,
    index: Int
) : PlaylistItem(id, category, title, plainTextTitle, pictureUrl, index)
