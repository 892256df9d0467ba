/*
 * Read-only view of one library item: its identity, display text, which formats it holds, and its
 * media kind and category flags.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid

interface LibraryEntry {
    val guid: Guid
    val title: String
    val authorOrArtist: String?
    val hasEpub: Boolean
    val hasAudiobook: Boolean
    val hasEdition: Boolean
    val hasAudio: Boolean
    val kind: MediaKind

    val isMusic: Boolean

    val isPodcast: Boolean
}
