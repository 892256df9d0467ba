/*
 * Maps the soft paywall settings read by a Parser onto RemoteConfig.SoftPaywall, giving a display
 * interval only while the paywall is enabled.
 */
package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

internal data class SoftPaywall(
  override val enabled: Boolean,
  val interval: Int?
) : RemoteConfig.SoftPaywall {

  /**
   * A disabled paywall or an unset interval gives 0: enabled=false with interval=5 yields 0, while
   * enabled=true with interval=5 yields 5.
   */
  override val displayInterval: Int
    get() = (if (enabled) interval else null) ?: 0
}

/**
 * Whether the soft paywall is enabled.
 */
fun Parser.getEnabled(): Boolean {
  return parseBoolean(Key.SOFT_PAYWALL_ENABLED)
}

/**
 * Display interval of the soft paywall.
 */
fun Parser.getDisplayInterval(): Int {
  return parseLong(Key.SOFT_PAYWALL_DISPLAY_INTERVAL).toInt()
}

fun Parser.softPaywall(): RemoteConfig.SoftPaywall =
  SoftPaywall(getEnabled(), getDisplayInterval())
