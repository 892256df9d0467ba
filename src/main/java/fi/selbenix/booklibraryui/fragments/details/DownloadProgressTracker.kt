/*
 * Turns the download states of a library entry into one combined percentage and animates the
 * detail header's progress bar to it. Audiobook, epub and edition downloads each add their bytes
 * done and bytes expected to shared totals. The expected sizes from earlier calls are kept in
 * fields, so once a part's state goes away, that part counts as fully downloaded instead of
 * dropping out of the total.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.animation.ObjectAnimator
import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.library.BookLibraryEntry

internal class DownloadProgressTracker {
    private var totalAudiobookByteLength: Long? = null
    private var totalEpubByteLength: Long? = null
    private var totalEditionProgress: Edition.LoadingState? = null

    fun updateDownloadProgress(binding: BooklibraryuiDetailCoverHeaderBinding, bookLibraryEntry: BookLibraryEntry) = with(bookLibraryEntry) {
        // When no download state remains at all, the remembered sizes are cleared so a later
        // download starts from fresh totals.
        if (audiobookLoadingState == null && epubLoadingState == null && editionLoadingState == null) {
            totalAudiobookByteLength = null
            totalEpubByteLength = null
            totalEditionProgress = null
        }

        var totalBytes = 0L
        var totalByteLength = 0L

        audiobookLoadingState?.let {
            totalBytes += it.totalBytesDownloaded
            totalByteLength += it.totalExpectedByteLength
            totalAudiobookByteLength = it.totalExpectedByteLength
        } ?: run {
            totalBytes += (totalAudiobookByteLength ?: 0)
            totalByteLength += (totalAudiobookByteLength ?: 0)
        }

        epubLoadingState?.let {
            totalBytes += it.bytesDownloaded
            totalByteLength += it.expectedByteLength
            totalEpubByteLength = it.expectedByteLength
        } ?: run {
            totalBytes += (totalEpubByteLength ?: 0)
            totalByteLength += (totalEpubByteLength ?: 0)
        }

        editionLoadingState?.let {
            // An edition state with no expected size yet adds nothing, but it is still remembered
            // below.
            if (it.expectedTotalBytes > 0) {
                totalBytes += it.downloadedBytes
                totalByteLength += it.expectedTotalBytes
            }

            totalEditionProgress = it
        } ?: run {
            totalBytes += (totalEditionProgress?.expectedTotalBytes ?: 0)
            totalByteLength += (totalEditionProgress?.expectedTotalBytes ?: 0)
        }

        // A zero total is replaced by 1 so the division is safe; the result is then 0 percent.
        val progressPercent = ((totalBytes.toDouble() / totalByteLength.let { if (it == 0L) 1 else it }) * 100).toInt()

        with(binding.booklibraryuiDetailSecondaryProgress) {
            // The animation starts only when the target differs from the bar's current progress,
            // which avoids restarting it on every update with the same value.
            if (progressPercent != progress) {
                val animation = ObjectAnimator.ofInt(this, "progress", progressPercent)
                animation.duration = 500 // Animation duration in milliseconds.
                animation.start()
            }
        }
    }
}
