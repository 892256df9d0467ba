/*
 * Decides whether one format of an entry can be offered. For each BookType, a flag from metadata
 * is used when metadata is given, with the entry's own flag as the fallback, and the matching
 * publication date must be absent or already past. Entries that are not BookLibraryEntry get null
 * dates from the private extensions, so no date check applies to them.
 */
package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import java.util.Date

fun isBookTypeAvailable(
    bookType: BookType,
    libraryEntry: LibraryEntry,
    metadata: BookMetadata? = null
): Boolean {
    return when (bookType) {
        BookType.EPUB ->
            (metadata?.hasEpub ?: libraryEntry.hasEpub) && isCurrentDateAfterPublicationDate(
                metadata?.publicationDate ?: libraryEntry.publicationDate
            )
        BookType.AUDIOBOOK ->
            if (libraryEntry is BookLibraryEntry) {
                (metadata?.hasAudio ?: libraryEntry.hasAudio) && isCurrentDateAfterPublicationDate(
                    metadata?.audioPublicationDate ?: libraryEntry.audioPublicationDate
                )
            } else {
                // For entries that are not BookLibraryEntry, audiobook availability depends only
                // on being a PlaylistResponse; no flag or date is checked.
                libraryEntry is PlaylistResponse
            }
        BookType.EDITION ->
            (metadata?.hasEdition ?: libraryEntry.hasEdition) && isCurrentDateAfterPublicationDate(
                metadata?.publicationDate ?: libraryEntry.publicationDate
            )
    }
}

/**
 * A null date counts as published. The comparison is strict, so a date equal to the current
 * millisecond is still unavailable.
 */
private fun isCurrentDateAfterPublicationDate(publicationDate: Date?) =
    publicationDate == null || System.currentTimeMillis() > publicationDate.time

/**
 * Only a BookLibraryEntry carries a date; any other entry yields null, which the check above
 * treats as published.
 */
private val LibraryEntry.publicationDate: Date? get() = (this as? BookLibraryEntry)?.remoteBook?.publicationDate

private val LibraryEntry.audioPublicationDate: Date? get() = (this as? BookLibraryEntry)?.remoteBook?.audioPublicationDate
