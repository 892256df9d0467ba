package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid

interface LibraryEntry {
    val guid: Guid
    val title: String
    val authorOrArtist: String
    val hasEpub: Boolean
    val hasAudiobook: Boolean
    val hasEdition: Boolean
    val hasAudio: Boolean
    val kind: MediaKind

    /**
     * Identity comparison works here because each enum constant is a single instance.
     */
    fun isMusic() = this.kind === MediaKind.MUSIC

    fun isPodcast() = this.kind === MediaKind.PODCAST
}
