package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration

import fi.hs.android.common.api.config.RemoteConfig

/**
 * Both durations are read from remote config by Parser.personalData, which supplies their fallback
 * values.
 */
data class PersonalData(
    val refreshInterval: Duration,
    val randomizedDelayRange: Duration
) : RemoteConfig.PersonalData
