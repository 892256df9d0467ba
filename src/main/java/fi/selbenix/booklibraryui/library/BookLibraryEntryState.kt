/*
 * Converts the status of an epub, audiobook or edition into the shared BookLibraryEntry State and
 * PresentationState values. Each state method checks its inputs in a fixed order: a missing item
 * gives NOT_CREATED, then any download in progress gives DOWNLOADING, and only after that is the
 * on-disk status read. The presentation methods report PRESENTABLE only on an explicit positive
 * signal and otherwise fall back to NOT_PRESENTABLE.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.download.BookDownload
import fi.selbenix.editions.Editions

internal object BookLibraryEntryState {
    fun epubState(epub: fi.selbenix.booklibraryui.books.Book?, gettingEpubDownloadInfo: Boolean): BookLibraryEntry.State {
        if (epub == null) {
            return BookLibraryEntry.State.NOT_CREATED
        }

        // A non-null loading state or a pending download-info request takes precedence over the
        // disk state, so a partly downloaded epub that is loading reports DOWNLOADING.
        if (epub.loadingState != null || gettingEpubDownloadInfo) {
            return BookLibraryEntry.State.DOWNLOADING
        }

        return when (epub.diskState) {
            fi.selbenix.booklibraryui.books.Book.DiskState.UNDOWNLOADED -> BookLibraryEntry.State.UNDOWNLOADED
            fi.selbenix.booklibraryui.books.Book.DiskState.DOWNLOADED -> BookLibraryEntry.State.DOWNLOADED
            fi.selbenix.booklibraryui.books.Book.DiskState.PARTIALLY_DOWNLOADED -> BookLibraryEntry.State.PARTIALLY_DOWNLOADED
        }
    }

    fun audiobookState(audiobook: Audiobook?, gettingAudiobookDownloadInfo: Boolean): BookLibraryEntry.State {
        if (audiobook == null) {
            return BookLibraryEntry.State.NOT_CREATED
        }

        if (audiobook.loadingState != null || gettingAudiobookDownloadInfo) {
            return BookLibraryEntry.State.DOWNLOADING
        }

        return when (audiobook.diskState) {
            // An audiobook that has been created but has nothing on disk is shown as UNDOWNLOADED.
            Audiobook.DiskState.CREATED -> BookLibraryEntry.State.UNDOWNLOADED
            Audiobook.DiskState.UNDOWNLOADED -> BookLibraryEntry.State.UNDOWNLOADED
            Audiobook.DiskState.DOWNLOADED -> BookLibraryEntry.State.DOWNLOADED
            Audiobook.DiskState.PARTIALLY_DOWNLOADED -> BookLibraryEntry.State.PARTIALLY_DOWNLOADED
        }
    }

    fun epubPresentationState(epub: fi.selbenix.booklibraryui.books.Book?): BookLibraryEntry.PresentationState {
        // A null epub compares null with PRESENTABLE, which is false, so it is NOT_PRESENTABLE.
        return if (epub?.presentationState == fi.selbenix.booklibraryui.books.Book.PresentationState.PRESENTABLE) {
            BookLibraryEntry.PresentationState.PRESENTABLE
        } else {
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }
    }

    fun audiobookPresentationState(audiobook: Audiobook?): BookLibraryEntry.PresentationState {
        return if (audiobook?.presentationState == Audiobook.PresentationState.PRESENTABLE) {
            BookLibraryEntry.PresentationState.PRESENTABLE
        } else {
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }
    }

    fun editionState(edition: Edition?, editions: Editions?, gettingEditionDownloadInfo: Boolean, bookDownload: BookDownload?): BookLibraryEntry.State {
        // Without an Editions instance the downloaded set cannot be queried, so the entry is
        // treated as not created.
        if (editions == null) {
            return BookLibraryEntry.State.NOT_CREATED
        }

        if (edition == null) {
            return BookLibraryEntry.State.NOT_CREATED
        }

        // An active BookDownload or a pending info request shows as DOWNLOADING before the
        // downloaded set is checked.
        if (bookDownload != null || gettingEditionDownloadInfo) {
            return BookLibraryEntry.State.DOWNLOADING
        }

        // Editions have no partial state: the edition counts as downloaded only if its uuid is in
        // the downloaded set.
        val downloaded = editions.downloadedEditionsProvider.downloadedEditions().contains(edition.uuid)
        return if (downloaded) {
            BookLibraryEntry.State.DOWNLOADED
        } else {
            BookLibraryEntry.State.UNDOWNLOADED
        }
    }

    fun editionPresentationState(edition: Edition?, editions: Editions?): BookLibraryEntry.PresentationState {
        // Presentability here depends only on membership in the downloaded set; a null anywhere in
        // the chain gives null, which is not true and so maps to NOT_PRESENTABLE.
        val contains = editions?.downloadedEditionsProvider?.downloadedEditions()?.contains(edition?.uuid)
        return if (contains == true) {
            BookLibraryEntry.PresentationState.PRESENTABLE
        } else {
            BookLibraryEntry.PresentationState.NOT_PRESENTABLE
        }
    }
}
