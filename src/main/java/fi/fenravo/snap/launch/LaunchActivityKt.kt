@file:JvmName("LaunchActivityKt")

package fi.fenravo.snap.launch

import android.content.Intent

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

import mu.KotlinLogging

val TIMEOUT_FACEBOOK_APP_LINK: Duration = 5.seconds

private val logger = KotlinLogging.logger {}

/**
 * Int.MIN_VALUE marks an absent extra, so an extra actually holding Int.MIN_VALUE also reads as
 * null.
 */
val Intent.notificationId: Int?
  get() =
    getIntExtra("NOTIFICATION_ID", Int.MIN_VALUE)
      .takeUnless { it == Int.MIN_VALUE }

val Intent.notificationShare: Boolean
  get() = getBooleanExtra("NOTIFICATION_SHARE", false)
