/*
 * Runs a long-background action when an activity returns after being away longer than its allowed
 * time. When instance state is saved, the expiry (now plus a duration chosen by activity class
 * from the remote config) is stored both in memory and in the saved bundle. onActivityStarted
 * checks and removes the in-memory entry. onActivityCreated checks the bundle, which covers
 * activities recreated from saved state. When an activity has expired, a SnapActivity gets
 * onLongBackground, while any other activity is finished.
 */
package fi.fenravo.snap.app.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fenravo.android.time.Duration
import com.fenravo.android.time.hours
import fi.hs.android.article.ArticleActivity
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.UserSession.*
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.common.webview.GenericWebViewActivity
import fi.hs.android.edition.EditionActivity
import fi.hs.android.front.FrontActivity
import fi.hs.android.mediagallery.MediaGalleryActivity
import fi.hs.android.settings.SettingsActivity
import fi.hs.android.video.VideoActivity
import fi.hs.android.video.VideoWebActivity
import info.ljungqvist.yaol.Observable
import java.util.Collections
import java.util.LinkedHashMap
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Listens to activities entering "long background". All [SnapActivity]s will automatically notify
 * via [SnapActivity.onLongBackground]. For others only finish().
 */
class LongBackgroundHandler(remoteConfigComponent: Observable<out RemoteConfig>)
    : Application.ActivityLifecycleCallbacks {

    /**
     * Read through delegation to the observable, so each access uses its current config value.
     */
    private val remoteConfig: RemoteConfig by remoteConfigComponent

    /**
     * Maps each activity to its expiry in epoch milliseconds. Each single get, put or remove is
     * synchronized, and entries are dropped on start or destroy.
     */
    private val longBackgroundExpiries = Collections.synchronizedMap(LinkedHashMap<Activity, Long>())

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        logger.trace { "onActivityCreated: $activity" }

        bundle?.let {
            // A missing key defaults to Long.MAX_VALUE, which never counts as expired.
            if (isExpired(bundle.getLong(EXPIRY_TIME_BUNDLE_KEY, Long.MAX_VALUE))) {
                logger.info { "Long background expired on create: $activity" }
                executeOnLongBackground(activity)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.trace { "onActivityDestroyed: $activity" }
        // Removing the entry keeps the map from holding a destroyed activity.
        longBackgroundExpiries.remove(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        logger.trace { "onActivityStarted: $activity" }
        // The entry is removed before the check, so one save leads to at most one expiry check on
        // start.
        longBackgroundExpiries[activity]?.let { expiry ->
            longBackgroundExpiries.remove(activity)
            if (isExpired(expiry)) {
                logger.info { "Long background expired on start: $activity" }
                executeOnLongBackground(activity)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logger.trace { "onActivitySaveInstanceState: $activity" }

        // The same value serves onActivityStarted through the map and onActivityCreated through
        // the bundle after recreation.
        val expirationTime = expirationTime(activity)
        longBackgroundExpiries[activity] = expirationTime
        outState.putLong(EXPIRY_TIME_BUNDLE_KEY, expirationTime)
    }

    /**
     * For example, saving at 1,000,000 ms with a 1 hour duration gives an expiry of 4,600,000 ms.
     */
    private fun expirationTime(activity: Activity) =
            System.currentTimeMillis() + getLongBackgroundDuration(activity).toMilliseconds

    private fun isExpired(timestamp: Long) =
            timestamp <= System.currentTimeMillis()

    private fun executeOnLongBackground(activity: Activity) {
        if (activity is SnapActivity) {
            activity.onLongBackground()
        } else {
            activity.finish()
        }
    }

    private fun getLongBackgroundDuration(activity: Activity): Duration =
            longBackgroundDuration(remoteConfig.userSessionTimeouts, activity.javaClass)

    companion object {
        /**
         * Bundle key for the expiry time. Do not change it.
         */
        private const val EXPIRY_TIME_BUNDLE_KEY = "fi.fenravo.snap.app.utils.utils.LongBackgroundHandler.EXPIRY_TIME_BUNDLE_KEY"
    }

    // Helpers

    private val activityToUserSession = mapOf(
            Activity::class.java to DEFAULT,
            ArticleActivity::class.java to ARTICLE,
            EditionActivity::class.java to EDITION,
            MediaGalleryActivity::class.java to MEDIA_GALLERY,
            VideoActivity::class.java to VIDEO_PLAYER,
            VideoWebActivity::class.java to VIDEO_PLAYER,
            GenericWebViewActivity::class.java to WEBVIEW,
            SettingsActivity::class.java to SETTINGS,
            FrontActivity::class.java to FEED
    )

    /**
     * Tries the exact class first, then walks up its superclasses until one maps to a session the
     * config has a duration for. If the config lacks a session, the search goes on upward, so it
     * can reach Activity's DEFAULT. Past Activity the chain ends with no match, which yields
     * MAX_LONG_BACKGROUND.
     */
    private fun longBackgroundDuration(map: Map<RemoteConfig.UserSession, Duration>, c: Class<*>): Duration =
            activityToUserSession[c]?.let(map::get) ?: c.superclass?.let { longBackgroundDuration(map, it) } ?:
            MAX_LONG_BACKGROUND
}

/**
 * The long-background time of an activity whose session the remote config does not name, not even
 * as DEFAULT.
 */
val MAX_LONG_BACKGROUND: Duration = 1.hours
