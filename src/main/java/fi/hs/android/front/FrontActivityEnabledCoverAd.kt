/*
 * Keeps the cover ad config only if its own enabled flag and isEnabled are both true, otherwise
 * null.
 */
package fi.hs.android.front

import fi.hs.android.common.api.config.RemoteConfig.Ads.CoverAdConfig

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityEnabledCoverAd(isEnabled: Boolean, data: CoverAdConfig?): CoverAdConfig? =
    data?.takeIf { it.enabled }?.takeIf { isEnabled }
