package fi.hs.android.cards

import android.content.Context
import android.content.pm.PackageManager
import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.extensions.versionCodeCompat
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/** Settings to keep track of onboarding related events on a device */
class OnboardingSettings(context: Context, menuPageId: String) {
    /** Time when the user closed the overall onboarding menu page, or null if it is still open */
    var pageClosedTime by ObservablePreferenceFactory
        .createWithDefaultSharedPreferencesName(context)
        .timestampOptPreference(getPageClosedSettingName(menuPageId))

    /** True while less than the configured delay between cards has passed since the page was closed. */
    fun isPageInDelayPeriod(onboarding: RemoteConfig.Onboarding): Boolean =
        pageClosedTime?.let { Timestamp.AbsoluteTime.now() - it < onboarding.cards.displayDelayBetweenCards } ?: false

    companion object {
        /**
         * Creates a setting name for when a user has opened an onboarding card. Release cards get
         * a separate name for each app version.
         */
        fun getCardOpenedSettingName(context: Context, card: OnboardingCard): String {
            // Release card keys include the version code, so each app update gives a new key and
            // the card counts as unopened again. Card "x" at version 1234 gives
            // "fi.hs.android.onboarding.x.1234.opened".
            val settingName = when (card) {
                is ReleaseCard ->
                    "fi.hs.android.onboarding.${card.name}.${getAppVersion(context)}.opened"
                else -> "fi.hs.android.onboarding.${card.name}.opened"
            }
            logger.debug { "card opened setting name: $settingName" }
            return settingName
        }

        /**
         * Creates a setting name for when a user has closed an onboarding card. Release cards get
         * a separate name for each app version.
         */
        fun getCardClosedSettingName(context: Context, card: OnboardingCard): String {
            // Uses the same version rule as the opened key, so a release card's closed state also
            // resets on each update.
            val settingName = when (card) {
                is ReleaseCard ->
                    "fi.hs.android.onboarding.${card.name}.${getAppVersion(context)}.closed"
                else -> "fi.hs.android.onboarding.${card.name}.closed"
            }
            logger.debug { "card closed setting name: $settingName" }
            return settingName
        }

        /** Creates a setting name for when a user has closed the page */
        fun getPageClosedSettingName(pageId: String): String {
            // Uses the same pattern as a non-release card's closed key, so a page id equal to a
            // card name maps to the same setting.
            return "fi.hs.android.onboarding.$pageId.closed".also {
                logger.debug { "page closed setting name: $it" }
            }
        }

        // If the package lookup fails, "000000" is used as the version, so release cards then
        // share one key across versions.
        private fun getAppVersion(context: Context): String =
            try {
                context.packageManager.getPackageInfo(context.packageName, 0)
                    .versionCodeCompat
                    .also { logger.debug { "app version: $it" } }
                    .toString()
            } catch (e: PackageManager.NameNotFoundException) {
                logger.error(e) { "could not get app version" }
                "000000"
            }
    }
}
