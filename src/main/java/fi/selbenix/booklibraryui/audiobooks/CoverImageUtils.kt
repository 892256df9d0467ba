/*
 * Extension helpers on CoverImageStore. The first resolves the cover for a table-of-contents
 * entry, trying the entry's own URL before the book's. The second deletes stored covers that no
 * album or track still refers to.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.net.URL

fun CoverImageStore.imageFileFromToc(toc: Toc, tocEntry: TocEntry?): Single<File> {
    val tocUrl = tocEntry?.coverImageUrl
    val bookUrl = toc.coverImageUrl

    val imageFileResult = SingleSubject.create<File>()
    if (tocUrl != null) {
        // Fall back to the book's cover when the entry's cover cannot be fetched
        fetchCoverImage(tocUrl).subscribeBy(
            {
                // The book URL is tried only after the entry's fetch fails, and its outcome
                // replaces that first error.
                if (bookUrl != null) {
                    fetchCoverImage(bookUrl).subscribeBy(
                        {
                            imageFileResult.onError(it)
                        },
                        {
                            imageFileResult.onSuccess(it)
                        }
                    )
                } else {
                    imageFileResult.onError(kotlin.Exception("Cover art fetching failed"))
                }
            },
            {
                imageFileResult.onSuccess(it)
            }
        )
    } else if (bookUrl != null) {
        fetchCoverImage(bookUrl).subscribeBy(
            {
                imageFileResult.onError(it)
            },
            {
                imageFileResult.onSuccess(it)
            }
        )
    } else {
        // Reached when neither the entry, possibly null, nor the book has a cover URL.
        imageFileResult.onError(kotlin.Exception("No cover image URL available"))
    }

    return imageFileResult
}

fun CoverImageStore.removeUnusedCovers(libraryMetadata: TrackLibraryMetadata) {
    // A null listing leaves nothing to clean, so the metadata is not even scanned.
    val existingCoverFiles = allCoverImageFiles() ?: return
    val usedCoverUrls = mutableSetOf<URL>()
    libraryMetadata.albums.values.forEach {
        it.coverImageUrl?.let { coverUrl -> usedCoverUrls.add(coverUrl) }
    }
    libraryMetadata.tracks.values.forEach {
        it.coverImageUrl?.let { coverUrl -> usedCoverUrls.add(coverUrl) }
    }
    val usedCoverFiles = usedCoverUrls.map { coverImageFile(it) }.toSet()
    existingCoverFiles.forEach {
        // Files are matched by path, so any file not produced by coverImageFile for a referenced
        // URL is deleted, including legacy GUID-named files and covers of URLs no longer used.
        if (!usedCoverFiles.contains(it)) {
            it.delete()
        }
    }
}
