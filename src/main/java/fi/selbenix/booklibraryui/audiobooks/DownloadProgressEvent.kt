package fi.selbenix.booklibraryui.audiobooks

/** The download progress of an audiobook's tracks (see progress()). */
sealed class DownloadProgress {
    object Waiting : DownloadProgress()
    data class Progress(val bytesDownloaded: Long, val bytesExpected: Long) : DownloadProgress()
    data class TrackDownloaded(val track: Track) : DownloadProgress()
    object AllTracksDownloaded : DownloadProgress()
    data class DownloadFailed(val error: Throwable) : DownloadProgress()
}
