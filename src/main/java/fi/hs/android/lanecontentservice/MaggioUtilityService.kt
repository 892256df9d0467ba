package fi.hs.android.lanecontentservice

import android.content.Context
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.utils.editionDir
import fi.hs.android.common.utils.editionsBaseDir
import fi.hs.android.database.EditionDatabase
import org.apache.commons.io.FileUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Blocking clean-up of stored editions; callers run it off the main thread.
 */
object MaggioUtilityService : KoinComponent {
    private val issueStatusService: IssueStatusService by inject()
    private val editionDatabase: EditionDatabase by inject()

    /**
     * Deletes the edition directories that belong to no loaded edition.
     */
    fun cleanOldStuffSync(context: Context) {
        val kept = issueStatusService.allLoadedOrderedByAccessedDescending()
            .filterIsInstance<EditionData>()
            .map { context.editionDir(it.editionId) }
            .toSet()
        context.editionsBaseDir.listFiles()
            ?.filterNot { it in kept }
            ?.forEach { FileUtils.deleteQuietly(it) }
    }

    /**
     * Deletes one edition's files and database row and marks it not loaded.
     */
    fun cleanupEditionSync(context: Context, issue: EditionData) {
        FileUtils.deleteQuietly(context.editionDir(issue.editionId))
        editionDatabase.deleteEdition(issue.editionId)
        issueStatusService.setNotLoaded(issue.id)
    }
}
