/*
 * Defines the callbacks for an issue download's lifecycle. Implementers supply six abstract
 * methods: onStart, onDownloadStart, onReadyForPresentation, onSuccess, onProgress and the
 * five-argument onError. Every other method has a default body that forwards to one of these.
 */
package fi.hs.android.lanecontentservice.listener

import fi.hs.android.common.api.model.Issue

interface LcDownloaderListener {

    fun onStart(issue: Issue)

    fun onDownloadStart(issue: Issue)

    fun onReadyForPresentation(issue: Issue)

    fun onSuccess(issue: Issue)

    fun onProgress(issue: Issue, progress: Float)

    /**
     * Each shorter overload fills the missing arguments with null and, unless given, sets
     * shouldReport to false, so reporting listeners ignore these errors.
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

    // The steps the downloaders report, each a form of the callbacks above.

    fun onDownloadStarted(issue: Issue) = onDownloadStart(issue)

    /**
     * Both onDownloaded and onPictureDone map to onReadyForPresentation, so a listener may get it
     * more than once for one issue.
     */
    fun onDownloaded(issue: Issue) = onReadyForPresentation(issue)

    /**
     * Every downloader failure alias reports with shouldReport true.
     */
    fun onFailure(issue: Issue, errorMessage: String, throwable: Throwable?) = onError(issue, true, errorMessage, null, throwable)

    fun onNoEntitlements(issue: Issue, errorMessage: String) = onError(issue, true, errorMessage)

    /**
     * The message resource id is passed on as the errorCode.
     */
    fun onFail(issue: Issue, errorMessage: String, messageResId: Int) = onError(issue, true, errorMessage, messageResId)

    /**
     * All progress steps share onProgress and are not told apart.
     */
    fun onSuccessStart(issue: Issue, progress: Float) = onProgress(issue, progress)

    fun onSuccessInvalidData(issue: Issue, errorMessage: String) = onError(issue, true, errorMessage)

    fun onSuccessSections(issue: Issue, progress: Float) = onProgress(issue, progress)

    fun onSquareImageProgress(issue: Issue, progress: Float) = onProgress(issue, progress)

    fun onAllImageProgress(issue: Issue, progress: Float) = onProgress(issue, progress)

    fun onPictureDoneProgress(issue: Issue, progress: Float) = onProgress(issue, progress)

    fun onPictureDone(issue: Issue) = onReadyForPresentation(issue)

    fun onAllDone(issue: Issue) = onSuccess(issue)

    fun onSuccessError(issue: Issue, errorMessage: String, throwable: Throwable?) = onError(issue, true, errorMessage, null, throwable)

    /**
     * Every error path ends here, so implementations must accept a null errorCode and a null
     * throwable.
     */
    fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, throwable: Throwable?)
}
