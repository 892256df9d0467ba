package fi.hs.android.common.api.audio

import android.text.Spannable

/**
 * One entry of the audio queue: an article read aloud or a podcast episode. The playlist text is
 * what the queue and the control panel show, and the notification text is the plain text the
 * notification shows under the title.
 */
sealed class PlaylistItem(
    val id: String,
    val title: Spannable,
    val playlistText: Spannable?,
    val notificationText: String?,
    val pictureUrl: String?,
    val index: Int,
)
