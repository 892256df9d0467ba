/*
 * Downloads the pictures of an edition and reports each stage to the listeners. onSuccess splits
 * the sections into the first two and the rest. It loads the first two sections' pictures with
 * progress events, then loads the remaining pictures silently. Before every step it marks the
 * cancel handler pending and checks cancellation; if cancelled, it passes control to handleCancel
 * instead of notifying listeners. After a success, invalid data or error, it always ends with
 * runWithCancelHandling.
 */
package fi.hs.android.lanecontentservice.edition

import android.content.Context
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.ArticleBodyPart

import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.utils.editionDir
import fi.hs.android.database.boa.BoaPictureModel
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.EditionSection
import fi.hs.android.lanecontentservice.EditionContentUtils
import fi.hs.android.lanecontentservice.LcCancelHandler
import fi.hs.android.lanecontentservice.R
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import mu.KLogger
import mu.KotlinLogging

/**
 * The cancel handler is shared across all steps, and each step marks it pending with Unit before
 * reading its cancelled flag.
 */
class EditionContentDownloader(
    private val editionContentUtils: EditionContentUtils,
    private val context: Context,
    private val listeners: LcDownloaderListenerHolder,
    private val cancelHandler: LcCancelHandler<in Unit>
) {

    /**
     * If cancelled, handleCancel runs instead of the failure listener; otherwise listeners get the
     * message and a string resource for the network hint.
     */
    fun onFail(issueId: String) {
        cancelHandler.pending = Unit
        if (cancelHandler.cancelable.isCancelledObservable.value) {
            cancelHandler.handleCancel(Unit)
        } else {
            listeners.call(
                LcDownloaderListener::onFail,
                "Cannot load issue $issueId",
                R.string.generic_contentLoadError_network_check_description
            )
        }
    }

    /**
     * Progress goes 0.1 at start, 0.2 after sections check, then 0.2 to 1.0 across the first two
     * sections' pictures.
     */
    fun onSuccess(edition: Edition) {
        cancelHandler.pending = Unit
        if (cancelHandler.cancelable.isCancelledObservable.value) {
            cancelHandler.handleCancel(Unit)
        } else {
            listeners.call(LcDownloaderListener::onSuccessStart, 0.1f)
            try {
                // An edition with no sections is reported as invalid data, and no pictures are
                // loaded; the finally block still runs.
                if (edition.editionSections.isEmpty()) {
                    listeners.call(
                        LcDownloaderListener::onSuccessInvalidData,
                        "The edition data is invalid (no sections)!"
                    )
                } else {
                    listeners.call(LcDownloaderListener::onSuccessSections, 0.2f)

                    // Pictures of the first two sections are loaded first and reported as progress
                    val (newestSections, otherArticleSections) =
                        edition.editionSections.let { it.take(2) to it.drop(2) }
                    val squarePictures = squarePictures(newestSections)
                    val otherSquarePictures = squarePictures(otherArticleSections)
                    // This set also holds teaser pictures, so each teaser picture is loaded twice:
                    // once square and once not.
                    val allPictures = allPictures(newestSections)
                    val otherPictures = allPictures(otherArticleSections)
                    // The total covers both passes. For example, 3 square and 5 other pictures
                    // give 8.
                    val picturesTotal = squarePictures.size + allPictures.size

                    logger.debug { "Loading edition pictures" }
                    // The edition directory is created before any picture is written into it.
                    context.editionDir(edition.id).mkdirs()

                    var loadedPictures = 0
                    // A cancelled check skips only the current picture, and the loop goes on to
                    // check again for the next one.
                    squarePictures.forEach { boaPictureModel ->
                        cancelHandler.pending = Unit
                        if (cancelHandler.cancelable.isCancelledObservable.value) {
                            cancelHandler.handleCancel(Unit)
                        } else {
                            editionContentUtils.loadImage(context, edition, boaPictureModel, true)
                            // With 8 in total, the first picture reports 1*0.8/8+0.2 = 0.3 and the
                            // eighth reports 1.0. An empty set never runs this loop, so it never
                            // divides by zero.
                            loadedPictures++
                            listeners.call(
                                LcDownloaderListener::onSquareImageProgress,
                                loadedPictures * 0.8f / picturesTotal + 0.2f
                            )
                        }
                    }

                    allPictures.forEach { boaPicture ->
                        cancelHandler.pending = Unit
                        if (cancelHandler.cancelable.isCancelledObservable.value) {
                            cancelHandler.handleCancel(Unit)
                        } else {
                            editionContentUtils.loadImage(context, edition, boaPicture, false)
                            loadedPictures++
                            listeners.call(
                                LcDownloaderListener::onAllImageProgress,
                                loadedPictures * 0.8f / picturesTotal + 0.2f
                            )
                        }
                    }
                    cancelHandler.pending = Unit
                    if (cancelHandler.cancelable.isCancelledObservable.value) {
                        cancelHandler.handleCancel(Unit)
                    } else {
                        // Progress is set to 1.0 before onPictureDone, even when there were no
                        // pictures.
                        listeners.call(LcDownloaderListener::onPictureDoneProgress, 1f)
                        listeners.call(LcDownloaderListener::onPictureDone)
                    }

                    // The remaining sections load without progress events, after the UI already
                    // has the newest content.
                    otherSquarePictures.forEach {
                        cancelHandler.pending = Unit
                        if (cancelHandler.cancelable.isCancelledObservable.value) {
                            cancelHandler.handleCancel(Unit)
                        } else {
                            editionContentUtils.loadImage(context, edition, it, true)
                        }
                    }
                    otherPictures.forEach {
                        cancelHandler.pending = Unit
                        if (cancelHandler.cancelable.isCancelledObservable.value) {
                            cancelHandler.handleCancel(Unit)
                        } else {
                            editionContentUtils.loadImage(context, edition, it, false)
                        }
                    }
                    cancelHandler.pending = Unit
                    if (cancelHandler.cancelable.isCancelledObservable.value) {
                        cancelHandler.handleCancel(Unit)
                    } else {
                        // onAllDone fires only if the last cancellation check passes.
                        listeners.call(LcDownloaderListener::onAllDone)
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown while loading is reported as onSuccessError unless the
                // download was cancelled.
                cancelHandler.pending = Unit
                if (cancelHandler.cancelable.isCancelledObservable.value) {
                    cancelHandler.handleCancel(Unit)
                } else {
                    listeners.call(LcDownloaderListener::onSuccessError, e.toString(), e)
                }
            } finally {
                // This runs after success, invalid data or error, but not when onSuccess found the
                // download already cancelled.
                runWithCancelHandling()
            }
        }
    }

    fun runWithCancelHandling() = cancelHandler.runWithCancelHandling(Unit)
    companion object {

        // Only teaser pictures are collected; null teaser pictures are dropped and the set removes
        // duplicates.
        private fun squarePictures(sections: List<EditionSection>): Set<BoaPictureModel> {
            return sections.flatMap { section ->
                section.items.mapNotNull { item -> item.teaser.picture }
            }.toSet()
        }

        // Teaser and article pictures are merged, and the set keeps each picture once.
        private fun allPictures(sections: List<EditionSection>): Set<BoaPicture> {
            return sections.flatMap { section ->
                section.items.flatMap { item ->
                    listOfNotNull(item.teaser.picture) + getPictures(item.article)
                }
            }.toSet()
        }

    }
}

val logger: KLogger = KotlinLogging.logger {}

/**
 * Pictures are listed in this order: main video thumbnail, main picture, then image and video
 * thumbnails from the body, with nulls removed.
 */
fun getPictures(article: Article): List<BoaPicture> =
    listOfNotNull(article.mainVideo?.thumbnail, article.mainPicture) +
            article.body.mapNotNull {
                when (it) {
                    is ArticleBodyPart.Img -> it.picture
                    is ArticleBodyPart.Video -> it.video.thumbnail
                    else -> null
                }
            }
