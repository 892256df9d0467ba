/*
 * Builds the onboarding section of the remote config from a Parser. Each value comes from a
 * private extension property that reads one Key. The three durations pass defaults of 7, 1 and 5
 * days to parseDuration.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.days
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

data class Onboarding(
    override val cards: OnboardingCards,
    override val ads: OnboardingAds,
    override val locationPermissionInfoUrl: String,
) : RemoteConfig.Onboarding

/**
 * No default is passed here, unlike the duration keys below.
 */
private val Parser.locationPermissionInfoUrl: String
    get() = parseString(Key.ONBOARDING_LOCATION_PERMISSION_INFO_URL)

private val Parser.adNoShowPeriod: Duration
    get() = parseDuration(Key.ONBOARDING_AD_NO_SHOW_PERIOD, default = 7.days)

private val Parser.cardDisplayDelayBetweenCards: Duration
    get() = parseDuration(Key.ONBOARDING_CARD_DISPLAY_DELAY_BETWEEN_CARDS, default = 1.days)

private val Parser.cardDisplayDuration: Duration
    get() = parseDuration(Key.ONBOARDING_CARD_DISPLAY_DURATION, default = 5.days)
/**
 * Each getter queries the parser again when accessed. This function reads each value once and
 * returns a new Onboarding on every call.
 */
internal fun Parser.onboarding(): RemoteConfig.Onboarding =
    Onboarding(
        OnboardingCards(
            displayDuration = cardDisplayDuration,
            displayDelayBetweenCards = cardDisplayDelayBetweenCards,
        ),
        ads = OnboardingAds(noShowPeriod = adNoShowPeriod),
        locationPermissionInfoUrl = locationPermissionInfoUrl,
    )
