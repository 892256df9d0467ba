/*
 * Prepares one edition for reading, either by presenting a copy already marked as loaded or by
 * reading the stored edition and importing its content on a background thread. start() reports
 * progress to a listener holder that includes an EditionErrorHandler, and EditionContentDownloader
 * gets the same listeners plus the opener. cancel() sets an observable flag that the cancel
 * handler watches, and delete() shares its cleanup with the error path.
 */
package fi.hs.android.lanecontentservice.edition

import android.content.Context

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.issue.IssueStatus
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.database.EditionDatabase
import fi.hs.android.database.whenReady
import fi.hs.android.lanecontentservice.EditionContentUtils
import fi.hs.android.lanecontentservice.LcCancelHandler
import fi.hs.android.lanecontentservice.LcCancelable
import fi.hs.android.lanecontentservice.LcDownloader
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import fi.hs.android.lanecontentservice.open.LcOpenerHolder

import info.ljungqvist.yaol.mutableObservable

import kotlin.concurrent.thread

class EditionDownloader(val context: Context,
                        override val issue: EditionData,
                        listeners: LcDownloaderListenerHolder,
                        openerHolder: LcOpenerHolder,
                        private val db: EditionDatabase,
                        private val statusService: IssueStatusService,
                        private val editionContentUtils: EditionContentUtils) : LcDownloader, LcCancelable {

    private val opener = openerHolder.editionOpener
    private val errorHandler = EditionErrorHandler(context, db, statusService)
    /**
     * Because errorHandler is among the listeners, any onError call with deleteData set removes
     * the edition's files and database entry.
     */
    private val listeners = listeners.add(errorHandler)
    /**
     * Lazy because cancelHandler is declared further down and would not yet be initialized if this
     * were built eagerly during construction.
     */
    val editionContentDownloader: EditionContentDownloader by lazy {
        EditionContentDownloader(editionContentUtils, context, this.listeners.add(opener), cancelHandler)
    }

    /**
     * Exposed through LcCancelable so the cancel handler built with this instance can react when
     * cancel() flips it.
     */
    override val isCancelledObservable = mutableObservable(false)
    var isCancelled by isCancelledObservable

    override fun start() {
        listeners.call(LcDownloaderListener::onStart)
        // Already loaded: present the stored edition right away
        if (statusService.status(issue.id) is IssueStatus.Loaded) {
            // Loaded status alone is not enough, because presentation also needs the edition's
            // info from the database; if that read fails, the failure path of the content
            // downloader runs.
            db.getEdition(issue.editionId).whenReady { result ->
                if (result is DbResult.Success) {
                    val edition = result.value
                    listeners.issue = edition.info
                    listeners.call(LcDownloaderListener::onReadyForPresentation)
                    // The opener is told directly because this path never goes through
                    // editionContentDownloader, whose listeners include the opener.
                    opener.canBeOpened(issue.id, Unit)
                    listeners.call(LcDownloaderListener::onSuccess)
                } else if (result is DbResult.Failure) {
                    editionContentDownloader.onFail(issue.id)
                }
            }
        } else {
            // Otherwise handle the edition on a background thread
            listeners.call(LcDownloaderListener::onDownloadStart)
            db.getEdition(issue.editionId).whenReady { result ->
                if (result is DbResult.Success) {
                    val edition = result.value
                    listeners.issue = edition.info
                    // Runs off the whenReady callback so a possibly long import does not block it.
                    thread(name = "editionDownloader Success thread") {
                        // For example, isSuccessful true and importFailed false skips the import,
                        // while isSuccessful false imports whatever the flag says.
                        if (!edition.isSuccessful || (editionContentUtils.importFailed(edition, issue) && !isCancelled)) {
                            editionContentUtils.import(editionContentDownloader, edition, issue)
                        }
                    }
                } else if (result is DbResult.Failure) editionContentDownloader.onFail(issue.id)
            }
        }
    }

    override fun cancel() {
        isCancelled = true
        // Resets the issue's status through statusService alongside setting the local flag.
        statusService.setNotLoaded(issue.id)
    }

    private val cancelHandler = object : LcCancelHandler<Unit>(this) {
        override fun onCancel(pending: Unit) {
            // Passes deleteData as true, so the error handler deletes any partial edition data.
            listeners.call(LcDownloaderListener::onError, true, "peruutettu")
        }
    }

    override fun delete() {
        errorHandler.deleteEditionData(issue)
    }
}
