package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig

internal data class SoftPaywall(
  override val enabled: Boolean,
  val interval: Int?
) : RemoteConfig.SoftPaywall {

  /**
   * This is 0 when disabled or when interval is null.
   */
  override val displayInterval: Int
    get() = (if (enabled) interval else null) ?: 0
}
