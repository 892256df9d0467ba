/*
 * Turns an edition issue into a started edition activity once it is marked openable. As a
 * downloader listener it marks the issue openable when presentation becomes ready, and it ignores
 * all other download callbacks. The Unit type argument means no extra data is carried between
 * canBeOpened and open.
 */
package fi.hs.android.lanecontentservice.edition

import android.content.Context

import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.open.LcOpener
import fi.hs.android.lanecontentservice.open.withLaneContentId

class EditionOpener(context: Context,
                    notificationHandler: LcDownloadNotificationHandler,
                    private val componentProvider: ComponentProvider) : LcOpener<Unit>(context, notificationHandler), LcDownloaderListener {

    /**
     * Issues that are not EditionData are ignored, so nothing starts for them. The intent is built
     * from the editionId and tagged with the issue id.
     */
    override fun open(context: Context, issue: Issue, opaque: Unit) {
        if (issue is EditionData) startActivity(
                componentProvider.createEditionActivityIntent(context, issue.editionId).withLaneContentId(issue.id))
    }

    override fun onReadyForPresentation(issue: Issue) {
        // Reached through the listener set that EditionDownloader passes to
        // EditionContentDownloader.
        canBeOpened(issue.id, Unit)
    }

    override fun onDownloadStart(issue: Issue) {
    }

    override fun onError(issue: Issue, deleteData: Boolean, errorMessage: String, errorCode: Int?, throwable: Throwable?) {
    }

    override fun onProgress(issue: Issue, progress: Float) {
    }

    override fun onStart(issue: Issue) {
    }

    override fun onSuccess(issue: Issue) {
    }
}
