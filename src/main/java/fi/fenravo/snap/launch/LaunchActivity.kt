package fi.fenravo.snap.launch

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager.LayoutParams
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds

import fi.fenravo.snap.launch.AbstractLaunchActivity.Companion.deepLink
import fi.hs.android.common.ui.SnapNoLayoutActivity
import mu.KotlinLogging

/**
 * Forwards the incoming intent's extras, except an embedded deepLink intent, to the launch activity created by
 * [AbstractLaunchActivity.createIntentTemplate], starts it without animation and finishes itself.
 */
class LaunchActivity : SnapNoLayoutActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // ROTATION_ANIMATION_SEAMLESS needs API 26 (O); earlier releases use jump cut instead.
    window.attributes.rotationAnimation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      LayoutParams.ROTATION_ANIMATION_SEAMLESS
    } else {
      LayoutParams.ROTATION_ANIMATION_JUMPCUT
    }
    AbstractLaunchActivity.createIntentTemplate(this, settings).apply {
      intent.extras?.let { extras ->
        // Pass the intent's extras to the launch activity; the deepLink intent is dropped below.
        putExtras(extras)
      }
      // This activity is exported: an intent embedded by another app must not be started with ours.
      deepLink = null
    }.also {
      // Assignment rather than or, so any flags already set on the template are replaced.
      it.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
    }.let(::startActivity)

    // Removes this activity so back does not return to it.
    finish()
  }
}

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
