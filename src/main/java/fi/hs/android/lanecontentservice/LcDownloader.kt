package fi.hs.android.lanecontentservice

import fi.hs.android.common.api.model.Issue

/**
 * Downloads the content of one issue (a facsimile or an edition).
 */
interface LcDownloader {
    val issue: Issue

    fun start()

    fun cancel()

    /**
     * Removes the stored content of the issue.
     */
    fun delete()
}

/**
 * How an issue is named in the log.
 */
internal val Issue.logString: String get() = "$id ($title)"
