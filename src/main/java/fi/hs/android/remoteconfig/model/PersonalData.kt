/*
 * Builds the personal-data refresh settings from remote config by reading two durations through
 * the parser, each under its own key, with 5 minutes given as the default for the refresh interval
 * and 20 minutes for the randomized delay range.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.minutes

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

data class PersonalData(
    val refreshInterval: Duration,
    val randomizedDelayRange: Duration
) : RemoteConfig.PersonalData

fun getRefreshInterval(parser: Parser): Duration =
    parser.parseDuration(Key.PERSONAL_DATA_REFRESH_INTERVAL, 5.minutes)

fun getRandomizedDelayRange(parser: Parser): Duration =
    parser.parseDuration(Key.PERSONAL_DATA_RANDOMIZED_DELAY_RANGE, 20.minutes)

fun Parser.personalData(): RemoteConfig.PersonalData {
    return PersonalData(
        refreshInterval = getRefreshInterval(this),
        randomizedDelayRange = getRandomizedDelayRange(this),
    )
}
