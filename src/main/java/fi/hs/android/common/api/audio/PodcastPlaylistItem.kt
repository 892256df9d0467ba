/*
 * Podcast playlist item; its title and description fill the positions articles use for category
 * and title, and it has no picture URL.
 */
package fi.hs.android.common.api.audio

import android.text.Spannable

class PodcastPlaylistItem(
    id: String,
    title: Spannable,
    description: Spannable?,
    plainTextTitle: String?,
    index: Int
) : PlaylistItem(id, title, description, plainTextTitle, null, index)
