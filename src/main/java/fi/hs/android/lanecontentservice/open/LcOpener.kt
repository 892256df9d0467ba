/*
 * Coordinates opening a downloaded issue. Opening needs both the issue, registered with
 * LcOpenerManager, and open data of type T, cached here per issue id, and it happens whichever of
 * the two arrives second. Subclasses implement open, and startActivity then removes the
 * download-ready notification, launches the intent and calls doneOpening.
 */
package fi.hs.android.lanecontentservice.open

import android.content.Context
import android.content.Intent
import com.fenravo.android.runInUi
import fi.hs.android.common.api.model.Issue
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Manager that handles opening lane content after download from Notification click or by starting the detail activity
 * directly from Activity.
 */
abstract class LcOpener<T>(val context: Context,
                        val notificationHandler: LcDownloadNotificationHandler) {

    /**
     * Keyed by issue id and written only inside runInUi; entries are removed when cannotBeOpened
     * is called.
     */
    private val openData = HashMap<String, T>()

    abstract fun open(context: Context, issue: Issue, openData: T)

    /**
     * Returns true only when open data was already cached. The run block yields Unit, which is
     * non-null, so the comparison is true exactly when the entry existed.
     */
    fun setToBeOpened(issue: Issue): Boolean {
        LcOpenerManager.setLaneContentToOpen(issue)
        return openData[issue.id]?.run {
            canBeOpened(issue.id, this)
        } != null
    }

    /**
     * The data is cached before the manager is checked. If no issue is waiting yet, an error is
     * logged but the data stays, so a later setToBeOpened can still open it.
     */
    fun canBeOpened(issueId: String, openData: T) {
        runInUi {
            this.openData.put(issueId, openData)
            LcOpenerManager.getLaneContentToOpen(issueId)?.run {
                open(context, this, openData)
            } ?: logger.error { "No lane content waiting to be opened for $issueId" }
        }
    }

    fun cannotBeOpened(maggioId: String) {
        openData.remove(maggioId)
    }

    /**
     * A null intent launches nothing, but doneOpening is still called. FLAG_ACTIVITY_NEW_TASK lets
     * the launch start from a context that is not an Activity.
     */
    fun startActivity(intent: Intent?) {
        intent?.run {
            notificationHandler.removeDownloadReadyNotification(issueId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }?.run(context::startActivity)
        LcOpenerManager.doneOpening()
    }
}
