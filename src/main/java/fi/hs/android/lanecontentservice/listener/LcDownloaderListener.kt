package fi.hs.android.lanecontentservice.listener

import fi.hs.android.common.api.model.Issue

/**
 * Callbacks for one issue's download lifecycle; progress is a fraction, up to 1 at start.
 */
interface LcDownloaderListener {

    fun onStart(issue: Issue)

    fun onDownloadStart(issue: Issue)

    fun onReadyForPresentation(issue: Issue)

    fun onSuccess(issue: Issue)

    fun onProgress(issue: Issue, progress: Float)

    /**
     * Convenience overloads default shouldReport to false and a missing code or throwable to null.
     */
    fun onError(issue: Issue, errorMessage: String, throwable: Throwable?) {
        onError(issue, false, errorMessage, null, throwable)
    }

    fun onError(issue: Issue, errorMessage: String, errorCode: Int?) {
        onError(issue, false, errorMessage, errorCode, null)
    }

    fun onError(issue: Issue, errorMessage: String) {
        onError(issue, false, errorMessage, null, null)
    }

    fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String) {
        onError(issue, shouldReport, errorMessage, null, null)
    }

    fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?) {
        onError(issue, shouldReport, errorMessage, errorCode, null)
    }

    /**
     * The only error overload an implementation must provide; all others forward here.
     */
    fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, throwable: Throwable?)
}
