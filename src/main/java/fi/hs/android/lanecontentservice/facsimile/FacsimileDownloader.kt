/*
 * Downloads or opens a single facsimile issue and reports each step to a listener holder that also
 * contains the opener. start() reports onStart and then waits for facsimileManager to supply
 * Editions or null. An edition already on the device is reported as a success and handed to the
 * opener; otherwise a download is started with a FacsimileDownloadProgressListener on the same
 * holder. cancel() works only on the handle stored by a started download, and delete() removes the
 * stored edition independently of that handle.
 */
package fi.hs.android.lanecontentservice.facsimile

import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.lanecontentservice.LcDownloader
import fi.hs.android.lanecontentservice.R
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Editions
import mu.KotlinLogging
import java.util.UUID

private val logger = KotlinLogging.logger {}

internal class FacsimileDownloader(
    private val facsimileManager: FacsimileManager,
    listeners: LcDownloaderListenerHolder,
    private val opener: FacsimileOpener,
    override val issue: Facsimile,
) : LcDownloader {

    /**
     * Holds the handle returned by downloadEdition; cancel() reads it and clears it.
     */
    private var downloading: Cancelable? = null

    // The opener is notified through the same listener holder.
    private val listeners = listeners.add(opener)

    override fun start() {
        logger.trace { "start() ${issue.id}" }

        listeners.call(LcDownloaderListener::onStart)

        // The callback receives null when Editions is unavailable, which is reported as an error
        // instead of a download.
        facsimileManager.post { editions ->
            if (editions == null) {
                listeners.call(LcDownloaderListener::onError, true, "no Editions")
            } else {
                val editionUuid = issue.uuid

                // Already downloaded editions are opened directly.
                if (editionUuid in editions.downloadedEditionsProvider.downloadedEditions()) {
                    // onSuccess is sent before the opener is asked, and no progress or
                    // download-started callbacks occur on this path.
                    listeners.call(LcDownloaderListener::onSuccess)
                    open(editionUuid)
                } else {
                    download(editions, editionUuid)
                }
            }
        }
    }

    private fun download(editions: Editions, editionUuid: UUID) {
        logger.debug { "download($editionUuid)" }

        val downloading = editions.editionPresenter.downloadEdition(
            editionUuid,
            FacsimileDownloadProgressListener(listeners),
        )
        // A null handle means the download never began: the edition's stored data is deleted
        // asynchronously, and the error carries a string resource as well as the log text.
        if (downloading == null) {
            editions.downloadedEditionsManager.deleteEdition(editionUuid) {
                logger.debug { "deleteEdition($editionUuid) done" }
            }
            listeners.call(LcDownloaderListener::onError, true, "failed to start download", R.string.lanecontentservice_could_not_start_download)
        } else {
            this.downloading = downloading
            listeners.call(LcDownloaderListener::onDownloadStarted)
        }
    }

    private fun open(editionUuid: UUID) {
        logger.debug { "open($editionUuid)" }

        // Opening is only requested from the opener with the issue id and the edition UUID;
        // nothing here waits for or checks the result.
        opener.canBeOpened(
            issueId = issue.id,
            editionUuid = editionUuid,
        )
    }

    override fun cancel() {
        // Without a stored handle this does nothing, so a second cancel or a cancel before a
        // download starts sends no error.
        downloading?.let { downloading ->
            if (!downloading.isCanceled) {
                downloading.cancel()
            }
            this.downloading = null

            // Listeners are told through onError even when the handle was already marked canceled.
            listeners.call(LcDownloaderListener::onError, true, "peruutettu")
        }
    }

    override fun delete() {
        // This does not touch the downloading handle. When Editions is missing, the failure is
        // only logged and no listener is called.
        facsimileManager.post { editions ->
            if (editions == null) {
                logger.error { "delete(): no Editions" }
            } else {
                editions.downloadedEditionsManager.deleteEdition(
                    issue.uuid,
                ) {
                    logger.debug { "deleteEdition done" }
                }
            }
        }
    }
}
