package fi.hs.android.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.days

import fi.hs.android.common.api.Rating
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.settings.Settings

import mu.KotlinLogging

/**
 * Returns a Rating whose automatic prompts need a logged-in user and depend on how many times the
 * dialog has already been shown.
 */
fun rating(safe: Safe) = object : Rating {
    override fun conditionallyShowRatingDialog(
        activity: Activity,
        settings: Settings,
    ) {
        val ratingSettings = RatingSettings(activity)

        val isLoggedIn = safe.isLoggedIn
        // Schedule: count 0 waits 90 days (3 × 30) after first launch, count 1 waits 60 days after
        // the last showing, count 2 waits 180 days; from count 3 on, never again. A missing
        // timestamp counts as elapsed, so the prompt is due at once.
        val showRating = isLoggedIn && when (ratingSettings.ratingShownCount) {
            // Rate dialog has never been shown; show it 3 months after the first launch.
            0 -> {
                val firstLaunchTime = settings.timeOfFirstLaunch
                firstLaunchTime == null || firstLaunchTime.hasElapsed(INTERVAL_A_MS)
            }
            // The dialog has been shown once before, lets show it again after another 2 months.
            1 -> {
                val timestamp = ratingSettings.ratingShownTimestamp
                timestamp == null || timestamp.hasElapsed(INTERVAL_B_MS)
            }
            // The dialog has been shown twice before, show it again after another 6 months.
            2 -> {
                val timestamp = ratingSettings.ratingShownTimestamp
                timestamp == null || timestamp.hasElapsed(INTERVAL_C_MS)
            }
            // Rating dialog has been shown three times, that's all folks.
            else -> false
        }

        if (showRating) {
            requestReview(activity)
        }
    }

    override fun requestReview(
        activity: Activity,
    ) {
        val ratingSettings = RatingSettings(activity)

        // Timestamp and count are saved before the review request, so they advance whatever the
        // review flow does, and direct callers of requestReview use up the schedule too.
        ratingSettings.ratingShownTimestamp = Timestamp.AbsoluteTime.now()
        ratingSettings.ratingShownCount++

        InAppReviewManager.requestReview(activity) { }
    }

    override fun launchReviewUI(context: Context) {
        val packageName = getManifestPackageName(context)
        launchReviewUI(context, packageName)
    }
}

private fun launchReviewUI(
    context: Context,
    packageName: String,
) {
    // Only ActivityNotFoundException is caught: when no app handles market: URIs, the failure is
    // logged and nothing opens.
    try {
        val appStoreUrl = "market://details?id=$packageName".also {
            logger.debug { "launchReviewUI using intent $it" }
        }

        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(appStoreUrl)
            )
        )
    } catch (exception: ActivityNotFoundException) {
        logger.error(exception) { "launchReviewUI failed" }
    }
}

private fun getManifestPackageName(context: Context) =
    context.packageName
        .let { packageName ->
            context.packageManager.getPackageInfo(packageName, 0)
        }
        .packageName

/**
 * A month approximated as 30 days.
 */
private val MONTH_IN_MS = 30.days.toMilliseconds

/**
 * 3 × 30 days = 90 days, in milliseconds.
 */
private val INTERVAL_A_MS = 3 * MONTH_IN_MS // First prompt 3 months after the first launch
private val INTERVAL_B_MS = 2 * MONTH_IN_MS // Second prompt appears after 2 months
private val INTERVAL_C_MS = 6 * MONTH_IN_MS // Third prompt appears after 6 months

private val logger = KotlinLogging.logger {}
