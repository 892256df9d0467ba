package fi.selbenix.common.urldownload

/** Told when a download's request has finished, whatever the outcome, so the queue can go on. */
interface CronetRequestCompletionListener {
    fun onDownloadCompleted(download: URLDownload)
}
