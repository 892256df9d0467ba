/*
 * Builds the ordered list of items for the settings screen and wraps it with settingsProvider.
 * Fixed groups are chained with plusAll, and three optional groups are added by resource flags or
 * build type: night mode, error reporting and the debug block. The Context and BuildConfigProvider
 * come from the Koin scope once and are shared by every condition.
 */
package com.fenravo.snap.aluemedia.koin

import android.content.Context
import com.fenravo.snap.aluemedia.R
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.settings.*
import info.ljungqvist.yaol.data
import org.koin.core.scope.Scope

/**
 * Each takeUnless step returns the list unchanged while its condition is false. When the condition
 * is true, takeUnless yields null and the elvis appends the extra items. For example,
 * dark_mode_enabled = true turns the first step into settings + nightModeSetting. The order of the
 * chained calls is the on-screen order.
 */
fun Scope.settingsProvider(): SettingsProvider = data(
    get<Context>(),
    get<BuildConfigProvider>()
).let { (context, buildConfigProvider) ->
    listOf(
        settingsHeader(R.string.settings_header_account),
        accountSetting,
        settingsHeader(R.string.settings_header_own),
        landingPageSetting,
        personalizedFrontPageSetting,
        notificationsSetting,
        textSizeSetting
    )
        .let { settings ->
            settings.takeUnless { context.resources.getBoolean(R.bool.dark_mode_enabled) }
                ?: settings + nightModeSetting
        }
        .plusAll(
            facsimileAutoDownloadSetting,
            removeAllLaneContent,
            systemSettings,
            settingsHeader(R.string.settings_header_privacy_settings),
            locationEnabledSetting,
            consentSetting,
            settingsUrlLink(
                titleResId = R.string.settings_privacy_account_based_targeting,
                url = {
                    accountBasedTargetingDescription
                }
            )
        )
        .let { settings ->
            settings.takeUnless { context.resources.getBoolean(R.bool.error_reporting_feature_enabled) }
                ?: settings + errorReportsSendingEnabledSetting
        }
        .plusAll(
            settingsEmpty(),
            supportSetting,
            settingsHeader(R.string.settings_header_app_info),
            appVersion,
            terms,
            settingsUrlLink(
                titleResId = R.string.settings_app_info_privacy_statement,
                url = {
                    privacyPolicy
                }
            ),
            settingsUrlLink(
                titleResId = R.string.settings_app_info_privacy_description,
                url = {
                    privacyDescription
                }
            ),
            settingsUrlLink(
                titleResId = R.string.settings_app_info_advertisers,
                url = {
                    infoForAdvertisers
                }
            ),
            publisher
        )
        // Debug settings are only shown in non-release builds
        .let { settings ->
            settings.takeUnless { buildConfigProvider.buildType != BuildConfigProvider.BuildType.RELEASE }
                ?: settings.plusAll(
                    settingsHeader(R.string.settings_header_debug),
                    backendFlavorSetting,
                    hidePaywall,
                    appNexusAppTestModeSetting,
                    appNexusCreativeIdSetting,
                    appNexusPlacementNameSetting,
                    appNexusAdWidthSetting,
                    appNexusAdHeightSetting,
                    appNexusTargetingModeSetting,
                    hoursBeforeShowingAdsSetting,
                    alwaysShowTooltipsSetting,
                    ratingDialog,
                    spnsLocationPushSetting,
                    spnsTestModeSetting,
                    resetAppRandom,
                    splitTestVariantsInfo,
                    instanceIdInfo,
                    limitTtsTextLengthSetting,
                    rotatePhoneSetting,
                    consentPrivacyManagerIdSetting,
                    consentRefreshIntervalSetting,
                    sanomakitVersionSetting
                )
        }
        .let { settingsProvider(it) }
}

/**
 * The vararg arrives as an array, and Collection.plus(Array) returns a new list with those items
 * appended in argument order. The receiver is not changed. An empty vararg returns a copy of the
 * receiver.
 */
fun <T> Collection<T>.plusAll(vararg ts: T): List<T> = plus(ts)
