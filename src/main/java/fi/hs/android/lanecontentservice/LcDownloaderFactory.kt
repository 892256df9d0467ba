/*
 * Picks and builds the downloader for one issue by its type. A Facsimile gets a
 * FacsimileDownloader, built with the facsimile manager and the holder's facsimile opener. An
 * EditionData gets an EditionDownloader, built with the context, database, status service and
 * content utilities plus the whole opener holder.
 */
package fi.hs.android.lanecontentservice

import android.content.Context
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.api.model.Issue
import fi.hs.android.database.EditionDatabase
import fi.hs.android.lanecontentservice.edition.EditionDownloader
import fi.hs.android.lanecontentservice.facsimile.FacsimileDownloader
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import fi.hs.android.lanecontentservice.open.LcOpenerHolder

/**
 * Makes the downloader for an issue by its type: facsimiles through the Editions SDK, editions
 * into the edition database and picture files.
 */
class LcDownloaderFactory(
    private val context: Context,
    private val facsimileManager: FacsimileManager,
    private val editionDatabase: EditionDatabase,
    private val statusService: IssueStatusService,
    private val editionContentUtils: EditionContentUtils,
) {
    /**
     * A when used as an expression with no else branch must be exhaustive, so these two branches
     * cover every Issue subtype.
     */
    fun newDownloader(issue: Issue, listener: LcDownloaderListenerHolder, openerHolder: LcOpenerHolder): LcDownloader =
        when (issue) {
            is Facsimile -> FacsimileDownloader(facsimileManager, listener, openerHolder.facsimileOpener, issue)
            is EditionData -> EditionDownloader(
                context, issue, listener, openerHolder, editionDatabase, statusService, editionContentUtils
            )
        }
}
