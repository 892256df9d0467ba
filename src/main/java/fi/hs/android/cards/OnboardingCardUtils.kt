/*
 * Creates the app's OnboardingCardUtils, which lazily builds and caches card instances by name and
 * records per-card open and close times through each card's timestamp holder. Closing a card can
 * also stamp the page's closed time, which the delay-period check later reads back through
 * OnboardingSettings.
 */
package fi.hs.android.cards

import android.content.Context

import com.fenravo.android.function.Reader
import com.fenravo.android.time.Timestamp

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings

import info.ljungqvist.yaol.Observable

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun onboardingCardUtils(
    analytics: Analytics,
    dialogProvider: DialogProvider,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
    urlUtils: UrlUtils
): OnboardingCardUtils = object : OnboardingCardUtils {

    // Holds each card built so far, keyed by its name, for the lifetime of this utils object.
    private val cardMap = mutableMapOf<String, OnboardingCard>()

    override fun getCard(name: String): OnboardingCard? {
        if (name in cardMap) return cardMap[name]
        // Unknown names give null and are not stored, so they are resolved again on each call;
        // every new card receives this object as its utils.
        return when (name) {
            "personal" -> PersonalInterestsCard(this, remoteConfigComponent, settings)
            "landingPage" -> FirstPageCard(dialogProvider, this, remoteConfigComponent, settings)
            "release" -> ReleaseCard(this, remoteConfigComponent, urlUtils)
            "notifications" -> NotificationsCard(analytics, this, remoteConfigComponent)
            "location" -> LocationCard(this, remoteConfigComponent, settings)
            "followTopics" -> FollowTopicsCard(this, remoteConfigComponent, settings)
            else -> null
        }?.also { cardMap[name] = it }
    }

    override fun openCard(context: Context, card: OnboardingCard) {
        card.timestampHolder(context).run {
            // Only the first opening is recorded; later calls keep the original timestamp.
            if (openedTimestamp != null) return
            Timestamp.AbsoluteTime.now().let {
                logger.debug { "setOpenedTime $card at $it" }
                openedTimestamp = it
            }
        }
    }

    override fun closeCard(context: Context, card: OnboardingCard, pageId: String?) {
        if (card.timestampHolder(context).closedTimestamp != null) return
        Timestamp.AbsoluteTime.now().let {
            logger.debug { "setClosedTime $card at $it" }
            // The page closed time is written before the card's own timestamp, and only when a
            // page id is given.
            pageId?.let { id -> OnboardingSettings(context, id).pageClosedTime = it }
            card.timestampHolder(context).closedTimestamp = it
        }
    }

    // Returns a Reader, so the check runs later against whatever onboarding remote config section
    // it is given.
    override fun isPageInDelayPeriod(
        context: Context,
        menuPageId: String
    ): Reader<RemoteConfig.Onboarding, Boolean> = Reader { onboarding: RemoteConfig.Onboarding ->
        OnboardingSettings(context, menuPageId).isPageInDelayPeriod(onboarding)
    }
}
