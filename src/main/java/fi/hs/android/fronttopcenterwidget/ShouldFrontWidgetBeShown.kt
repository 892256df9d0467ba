package fi.hs.android.fronttopcenterwidget

import fi.hs.android.common.api.config.RemoteConfig

/**
 * The subscribe widget is offered only while remote config has orders switched on.
 */
internal fun shouldFrontWidgetBeShown(remoteConfig: RemoteConfig): Boolean = remoteConfig.ordersEnabled
