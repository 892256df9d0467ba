package fi.hs.android.rating

import android.app.Activity

/**
 * Asks for an in-app review. No in-app review service is available to this build, so the request
 * shows nothing and completes at once.
 */
object InAppReviewManager {

    fun requestReview(activity: Activity, onComplete: () -> Unit) {
        logger.debug { "In-app review requested in ${activity.localClassName}: no review service" }
        onComplete()
    }
}

private val logger = mu.KotlinLogging.logger {}
