/*
 * Helpers run at app launch. They update the stored first-launch time and launch count, and send a
 * one-time startup-duration analytics event. They also resolve a Facebook app link, first from the
 * activity and then from deferred data. withTimeoutAndAnalytics bounds a suspending task with a
 * timeout, sends a waiting event every five seconds while the task runs, and sends a success event
 * if the task took at least one interval.
 */
package fi.fenravo.snap.launch

import android.app.Activity
import android.net.Uri

import com.facebook.applinks.AppLinkData
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.settings.Settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import mu.KotlinLogging

private val ANALYTICS_INTERVAL: Duration = 5.seconds

private val logger = KotlinLogging.logger {}

internal fun setTimeOfFirstLaunch(settings: Settings) {
  // A first run is detected by the missing stored timestamp, so the first-launch time is written
  // once and never overwritten by later calls.
  val isFirstRun = (settings.timeOfFirstLaunch == null)

  if (isFirstRun) {
    settings.timeOfFirstLaunch =
        Timestamp.AbsoluteTime.now()
    logger.info { "Time of first Launch: ${settings.timeOfFirstLaunch}" }
  }
}

internal fun incLaunchCount(settings: Settings) {
  settings.launchCount = settings.launchCount + 1
  logger.info { "Launch count: ${settings.launchCount}" }
}

internal fun reportStartupDuration(analytics: Analytics, unpersistedSettings: UnpersistedSettings) {
  // The flag lives in unpersisted settings and is set only after the event is sent, so repeated
  // calls send at most one startup event.
  if (!unpersistedSettings.hasReportedStartupAnalytics) {
    val startupMillis = unpersistedSettings.startupTimestamp.elapsedMs

    @Suppress("MagicNumber")
    val startupSeconds = (startupMillis.toFloat() / 1000).toString()
    logger.debug { "App startup in $startupMillis ms ($startupSeconds sec)" }
    analytics.sendEvent(
      category = "hs-sovellus-lataus",
      action = "lataus-onnistui",
      label = startupSeconds
    )

    unpersistedSettings.hasReportedStartupAnalytics = true
  }
}

/**
 * If the activity has a target URI, the coroutine resumes with it and the lambda after the elvis
 * is skipped, because let returns a non-null Unit. Otherwise deferred data is fetched and the
 * coroutine resumes with its target URI or null.
 */
internal suspend fun getFacebookAppLink(activity: Activity): Uri? = suspendCoroutine { cont ->
  AppLinkData.createFromActivity(activity)
      ?.targetUri
      ?.let(cont::resume)
      ?: {
        logger.debug { "No Facebook app link in activity, fetching deferred app link data" }
        AppLinkData.fetchDeferredAppLinkData(activity) { appLinkData: AppLinkData? ->
          logger.info { "Deferred Facebook app link data fetched: $appLinkData" }
          cont.resume(appLinkData?.targetUri)
        }
      }()
}

/**
 * Returns null when the block does not finish within timeoutMillis, and also when the block itself
 * returns null.
 */
internal suspend fun <T> withTimeoutAndAnalytics(
  analytics: Analytics,
  timeoutMillis: Long,
  id: String,
  block: suspend CoroutineScope.() -> T?
): T? =
    withTimeoutOrNull(timeoutMillis) {
      val time = Timestamp.RelativeTime.now()
      val analyticsJob =
          launch {
            var intervals = 0
            while (true) {
              delay(ANALYTICS_INTERVAL.toMilliseconds)
              intervals++
              sendWaitingAnalytics(analytics, intervals, id)
            }
          }

      block().also {
        // The endless child must be cancelled here. Otherwise the withTimeoutOrNull scope would
        // wait for it and only end at the timeout.
        analyticsJob.cancel()

        // Success is only reported when the task took at least one analytics interval.
        logger.debug { "Task '$id' completed in ${time.elapsed}" }
        if (time.hasElapsed(ANALYTICS_INTERVAL)) {
          sendSuccessAnalytics(analytics, time, id)
        }
      }
    }

private fun sendWaitingAnalytics(
  analytics: Analytics,
  multiplier: Int,
  id: String
) {
  // The label is the total time waited; for example, the third report gives three intervals, which
  // is 15 seconds.
  val waitedString: String = ANALYTICS_INTERVAL.times(multiplier).toSecondsString()
  logger.warn { "Has been Waiting $id task for $waitedString" }
  analytics.sendEvent(
    category = "internals",
    action = "launch-activity-task-$id",
    label = waitedString
  )
}

private fun sendSuccessAnalytics(
  analytics: Analytics,
  time: Timestamp.RelativeTime,
  id: String
) {
  analytics.sendEvent(
    category = "internals",
    action = "launch-activity-task-$id",
    label = "success after ${time.elapsed.toSecondsString()}"
  )
}
