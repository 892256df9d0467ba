/*
 * Exposes per-service analytics on/off flags taken from the remote config. Each flag is lazy, so
 * it holds the config value seen on first access and does not follow later changes to the
 * observable.
 */
package fi.hs.android.analytics

import fi.hs.android.common.api.config.RemoteConfig
import info.ljungqvist.yaol.Observable

class AnalyticsSwitch(
    val remoteConfigComponent: Observable<RemoteConfig>
) {
    val chartbeatEnabled by lazy { remoteConfigComponent.value.chartbeatEnabled }
    val kruxEnabled by lazy { remoteConfigComponent.value.kruxEnabled }
    private val glimrEnabled by lazy { remoteConfigComponent.value.glimrEnabled }
    val audienceProjectEnabled by lazy { remoteConfigComponent.value.audienceProjectEnabled }
    val adobeEdgeEnabled by lazy { remoteConfigComponent.value.adobeEdgeEnabled }
    val linkPulseEnabled by lazy { remoteConfigComponent.value.linkPulseEnabled }
}
