// Stand-in for the epub reader SDK's book (the reader is not in the tree): a book record with its
// disk and loading state. Nothing is ever downloaded or rendered, see Library.
package fi.selbenix.booklibraryui.books

import android.content.Context
import android.content.Intent
import fi.selbenix.common.Guid
import java.net.URL

class Book internal constructor(val guid: Guid) {
    enum class DiskState {
        UNDOWNLOADED,
        PARTIALLY_DOWNLOADED,
        DOWNLOADED
    }

    enum class PresentationState {
        PRESENTABLE,
        NOT_PRESENTABLE
    }

    data class LoadingState(val bytesDownloaded: Long, val expectedByteLength: Long)

    /** Hears the book's download. */
    interface Listener {
        fun onDownloadStarted(book: Book) = Unit
        fun onDownloadProgress(book: Book) = Unit
        fun onDownloadCompleted(book: Book) = Unit
        fun onDownloadStopped(book: Book) = Unit
        fun onDownloadFailed(book: Book, error: Exception) = Unit
    }

    var listener: Listener? = null
    var diskState: DiskState = DiskState.UNDOWNLOADED
        private set
    var loadingState: LoadingState? = null
        private set
    var version: Int? = null
        private set

    /** A book can be shown only when it is on disk. */
    val presentationState: PresentationState
        get() = if (diskState == DiskState.DOWNLOADED) PresentationState.PRESENTABLE else PresentationState.NOT_PRESENTABLE

    /** The reader is not in the tree, so every download fails at once. */
    fun startDownload(url: URL?, version: Int?, key: String, iv: String) {
        this.version = version
        listener?.onDownloadFailed(this, UnsupportedOperationException("No epub reader in this build"))
    }

    fun continueDownload(key: String, iv: String) {
        listener?.onDownloadFailed(this, UnsupportedOperationException("No epub reader in this build"))
    }

    fun stopLoading() {
        loadingState = null
        listener?.onDownloadStopped(this)
    }

    /** No reader activity exists in this build. */
    fun intentForReadingActivity(context: Context): Intent? = null
}
