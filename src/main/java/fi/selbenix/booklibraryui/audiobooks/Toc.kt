package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.io.File
import java.net.URL

/** The table of contents of an audiobook: one entry a track. */
data class Toc(
    val identifier: String,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val info: AudiobookInfo,
    val entries: List<TocEntry>
) {
    /** The audiobook's guid as a string. */
    val guidString: String get() = identifier

    fun indexOf(entry: TocEntry): Int = entries.indexOfFirst { it.isSameEntry(entry) }

    fun nextTocEntry(entry: TocEntry): TocEntry? {
        val index = indexOf(entry)
        return if (index >= 0) entries.getOrNull(index + 1) else null
    }
}

/** One track in a Toc; duration in seconds. */
data class TocEntry(
    val duration: Int,
    val title: String?,
    val artist: String,
    val index: Int,
    val trackGuid: Guid,
    val coverImageFile: File?,
    val coverImageUrl: URL?,
    val isDownloaded: Boolean
) {
    val guid: Guid get() = trackGuid

    /** A downloaded track plays from the device, others stream. */
    val isAvailableOffline: Boolean get() = isDownloaded

    fun isSameEntry(other: TocEntry?): Boolean = other != null && other.trackGuid == trackGuid && other.index == index
}
