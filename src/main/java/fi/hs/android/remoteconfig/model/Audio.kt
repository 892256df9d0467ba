package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig

/**
 * An empty sources list is valid; AudioKt falls back to it.
 */
internal data class Audio(
        override val sources: List<RemoteConfig.Audio.Source>,
        override val listenFromNotifications: Boolean
) : RemoteConfig.Audio
