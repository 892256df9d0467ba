/*
 * Cleans up after a download ends. On both success and error it drops the issue's cached open data
 * through the opener. On error it also logs the failure and, when given a string resource, shows
 * it as a short toast; all other events are ignored.
 */
package fi.hs.android.lanecontentservice.listener

import android.content.Context
import android.widget.Toast
import fi.hs.android.common.api.model.Issue
import fi.hs.android.lanecontentservice.open.LcOpener
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Manages state cleanup after downloading has stopped after one way or the other.
 */
class LcFinalizer
internal constructor(val context: Context,
                     val opener: LcOpener<*>) : LcDownloaderListener {

    override fun onStart(issue: Issue) = Unit

    override fun onDownloadStart(issue: Issue) = Unit

    override fun onProgress(issue: Issue, progress: Float) = Unit

    override fun onReadyForPresentation(issue: Issue) = Unit

    override fun onSuccess(issue: Issue) {
        opener.cannotBeOpened(issue.id)
    }

    override fun onError(issue: Issue, fatal: Boolean, errorMessage: String, messageResId: Int?, error: Throwable?) {
        // The message is a lambda, so kotlin-logging builds the string only when debug logging is
        // enabled.
        val message = { "Lane content ${issue.id} download failed (fatal: $fatal): $errorMessage" }
        if (error == null) logger.debug(message) else logger.debug(error, message)
        opener.cannotBeOpened(issue.id)
        // Only errors that carry a resource id reach the user; errorMessage is only written to the
        // log.
        if (messageResId != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show()
        }
    }

}
