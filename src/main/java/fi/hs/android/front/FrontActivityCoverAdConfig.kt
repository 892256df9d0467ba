/*
 * Picks the cover ad settings out of the remote config's ads section.
 */
package fi.hs.android.front

import fi.hs.android.common.api.config.RemoteConfig

@Suppress("NOTHING_TO_INLINE")
internal inline fun FrontActivityCoverAdConfig(config: RemoteConfig) = config.ads.coverAd
