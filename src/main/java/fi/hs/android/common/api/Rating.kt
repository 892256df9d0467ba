package fi.hs.android.common.api

import android.app.Activity
import android.content.Context

import fi.hs.android.common.api.settings.Settings

/**
 * Interface to user rating (or review) systems on app
 */
interface Rating {

    /**
     * Conditionally display rating dialog to entice user to rate
     */
    fun conditionallyShowRatingDialog(activity: Activity, settings: Settings)

    /**
     * Launch rating dialog independently of non-intrusive cases
     */
    fun launchReviewUI(context: Context)

    /**
     * Request rating dialog, for use from user actions
     */
    fun requestReview(activity: Activity)

}
