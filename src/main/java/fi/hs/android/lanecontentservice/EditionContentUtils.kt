package fi.hs.android.lanecontentservice

import android.content.Context
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.database.boa.Edition
import fi.hs.android.lanecontentservice.edition.EditionContentDownloader

/**
 * Implementations load one page picture of an edition and report the outcome as a Boolean.
 */
interface EditionContentUtils {
    fun loadImage(context: Context, edition: Edition, picture: BoaPicture, square: Boolean): Boolean

    /**
     * Whether the edition still has to be imported: an issue that is not loaded has not been.
     */
    fun importFailed(edition: Edition, issue: EditionData): Boolean = true

    /**
     * Imports the edition: its pictures are loaded by the content downloader, which reports each step.
     */
    fun import(downloader: EditionContentDownloader, edition: Edition, issue: EditionData) = downloader.onSuccess(edition)
}
