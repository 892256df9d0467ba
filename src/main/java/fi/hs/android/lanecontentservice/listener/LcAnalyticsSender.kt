/*
 * Sends analytics events for one issue's download: a start event, a success event labelled with
 * elapsed seconds, and a failure event carrying the error message. The category is chosen from the
 * issue's type, and each handler returns early when it is null. Elapsed time runs from the last
 * onDownloadStart, or from construction if no start was seen.
 */
package fi.hs.android.lanecontentservice.listener

import android.os.SystemClock

import com.fenravo.android.time.milliseconds

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.letByType

private const val facsimileCategory = "nakoislehti"
private const val editionCategory = "digilehti"

class LcAnalyticsSender(private val analytics: Analytics, issue: Issue) : LcDownloaderListener {

    private val category = issue.letByType({ facsimileCategory }, { editionCategory })
    /**
     * Both branches hold a lambda, so the elapsed time is computed when label() is called, not
     * when the sender is built.
     */
    private val label = issue.letByType({ { elapsedTimeSeconds() } }, { { elapsedTimeSeconds() } })
    private var analyticsStartTime: Long = SystemClock.elapsedRealtime()

    private fun elapsedTimeSeconds() = (SystemClock.elapsedRealtime() - analyticsStartTime)
                .milliseconds.toSeconds.toString()


    override fun onDownloadStart(issue: Issue) {
        category ?: return
        analytics.sendEvent(category, "lataus-aloitus")
        // The timer is reset only after the start event is sent, so the success label measures
        // from the download start.
        analyticsStartTime = SystemClock.elapsedRealtime()
    }

    override fun onReadyForPresentation(issue: Issue) {
        category ?: return
        analytics.sendEvent(category, "lataus-onnistui", label())
    }

    override fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, e: Throwable?) {
        category ?: return
        if (shouldReport) {
            // Errors raised through the shorter onError overloads have shouldReport false and send
            // nothing here.
            analytics.sendEvent(category, "lataus-epaonnistui", errorMessage)
        }
    }

    override fun onStart(issue: Issue) {}

    override fun onProgress(issue: Issue, progress: Float) {}

    override fun onSuccess(issue: Issue) {}
}
