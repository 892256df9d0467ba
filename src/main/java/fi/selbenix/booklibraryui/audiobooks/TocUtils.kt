package fi.selbenix.booklibraryui.audiobooks

/** The entry of the updated TOC that is the same track as the old current entry, if any. */
internal fun findOldEntryFromUpdatedToc(oldToc: Toc?, newToc: Toc, oldEntry: TocEntry?): TocEntry? {
    if (oldEntry == null) return null
    return newToc.entries.firstOrNull { it.trackGuid == oldEntry.trackGuid }
        ?: oldToc?.let { newToc.entries.getOrNull(oldEntry.index) }
}

/** The audio asset a media item was built for (see addDrmIfRequired), or null. */
internal fun getAudioAsset(mediaItem: com.google.android.exoplayer2.MediaItem): AudioAsset? = mediaItem.audioAsset
