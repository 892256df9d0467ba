package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.net.URL

/** One track of an audiobook to be created: its texts and the audio asset (size, duration, url). */
class ItemMetadata(
    val title: String?,
    val artist: String?,
    val guid: Guid?,
    val coverImageUrl: URL?,
    val audioAsset: AudioAsset
) {
    val byteLength: Long get() = audioAsset.byteLength
    val duration: Int get() = audioAsset.duration

    override fun toString() = "ItemMetadata(guid=$guid, title=$title, artist=$artist)"
}
