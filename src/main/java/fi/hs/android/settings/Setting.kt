/*
 * Builds the rows of a settings screen as Setting values, each wrapping a block that runs against
 * a Segment.SegmentTransaction. The generic setting extension captures a receiver, usually a tuple
 * from data(...) of dependencies resolved from the Koin scope, and the Setting's block later calls
 * the given lambda with the transaction and that value. The Scope extension properties are
 * getters, so every read resolves dependencies again and builds a new Setting. addAll applies a
 * list of settings to one transaction in list order, and settingsProvider exposes such a list as a
 * SettingsProvider.
 */
package fi.hs.android.settings

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.fenravo.android.StringDelegate.String.Companion.toStringDelegate
import com.fenravo.android.extensions.appVersionCode
import com.fenravo.android.extensions.appVersionName
import com.fenravo.android.extensions.activity
import com.fenravo.android.time.hours
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.Rating
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getInstanceHexId
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.common.location.SpnsLocation
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.data
import info.ljungqvist.yaol.immutableObservable
import mu.KotlinLogging
import org.koin.core.scope.Scope

/**
 * Unlike the Scope properties below, this Setting is created once at top-level initialisation and
 * shared by every reader, with no scoped dependencies.
 */
val publisher = Setting(publisherAction)

fun settingsProvider(settings: List<Setting>) = object : SettingsProvider {
    override val settings = settings
}

/**
 * Each setting adds its rows to this same transaction, one after another, so the list order is the
 * order in which rows are added.
 */
fun Segment.SegmentTransaction.addAll(settings: List<Setting>) {
    settings.forEach { setting ->
        setting.add(this)
    }
}

/**
 * The receiver is evaluated when setting is called and captured in the closure; when the Setting's
 * block runs, f gets the transaction as its receiver and this captured value as its argument.
 */
fun <T> T.setting(f: Segment.SegmentTransaction.(T) -> Unit): Setting {

    return Setting {
        f(this@setting)
    }
}

fun settingsHeader(@StringRes header: Int) = Setting { addHeader(header) }
fun settingsEmpty() = Setting(settingsEmptyAction)

/**
 * Pairs the remote config observable with UrlUtils so settingsUrlLinkAction gets both plus the url
 * lambda, which picks a URL from the config's SettingUrls for the clicked View; description may
 * stay null.
 */
fun Scope.settingsUrlLink(@StringRes titleResId: Int, @StringRes description: Int? = null, url: RemoteConfig.SettingUrls.(View) -> String) = data(get<Observable<RemoteConfig>>(), get<UrlUtils>()).setting { (config, urls) ->
    addUrlLink(titleResId, description, settingsUrlLinkAction(url, config, urls))
}

private val logger = KotlinLogging.logger {}

/**
 * Resolves six dependencies and adds them as a nested SettingsAccountSegment rather than as a
 * single row.
 */
val Scope.accountSetting
    get() = data(get<Observable<RemoteConfig>>(), get<ComponentProvider>(), get<SafeLoginManager>(), get<Safe>(), get<SafeManager>(), get<Analytics>()).setting { (remoteConfig, componentProvider, safeLoginManager, safe, safeManager, analytics) ->
        addSegment(SettingsAccountSegment(remoteConfig, componentProvider, safeLoginManager, safe, safeManager, analytics))
    }

val Scope.supportSetting
    get() = data(get<Observable<RemoteConfig>>()).setting { (remoteConfig) -> addSegment(SettingsSupportSegment(remoteConfig)) }

val Scope.personalizedFrontPageSetting
    get() = data(get<Observable<RemoteConfig>>(), get<Settings>(), get<UrlUtils>(), get<Analytics>()).setting { (remoteConfig, settings, urlUtils, analytics) ->
        val personalizedObservable = remoteConfig.map { it.personalized }
        // extraHref is computed from remoteConfig.value when this block runs, so it reflects the
        // config at that moment and later config changes do not update the link.
        addSwitch(
            R.string.settings_personalized_front_page_label,
            R.string.settings_personalized_front_page_description,
            value = personalizedObservable,
            visible = observableFieldTrue,
            extraText = R.string.settings_personalized_front_page_extra_text,
            extraHref = urlUtils.getUrl(remoteConfig.value.settingUrls.personalizedFrontPage).value.toStringDelegate(),
            onClick = personalizedFrontPageChangeAction(settings, personalizedObservable, analytics)
        )
    }

/**
 * This and the following one-line settings resolve a single object from the scope and hand it,
 * through setting, to a shared action that runs with the transaction.
 */
val Scope.alwaysShowTooltipsSetting get() = get<UnpersistedSettings>().setting(alwaysShowTooltipsSettingAction)

val Scope.appNexusAdHeightSetting get() = get<Settings>().setting(appNexusAdHeightSettingAction)

val Scope.appNexusAdWidthSetting get() = get<Settings>().setting(appNexusAdWidthSettingAction)

val Scope.appNexusAppTestModeSetting get() = get<Settings>().setting(appNexusAppTestModeSettingAction)

val Scope.appNexusCreativeIdSetting get() = get<Settings>().setting(appNexusCreativeIdSettingAction)

val Scope.appNexusPlacementNameSetting get() = get<Settings>().setting(appNexusPlacementNameSettingAction)

val Scope.appNexusTargetingModeSetting get() = get<Settings>().setting(appNexusTargetingModeSettingAction)

/**
 * The shown text is the app version name followed by the version code in parentheses, fixed when
 * the getter runs.
 */
val Scope.appVersion
    get() = get<Context>().let { context ->
        immutableObservable("${context.appVersionName} (${context.appVersionCode})")
    }.setting(appVersionAction)

/**
 * Offers one dialog option per BackendFlavor constant, in declaration order, with the key's text
 * used as both label and description; the option type is nullable BackendFlavor.
 */
val Scope.backendFlavorSetting
    get() = data(get<Settings>()).setting { (settings) ->
        addDialogSetting(
            R.string.settings_backend_flavor,
            value = settings.backendFlavorObservable,
            values = BackendFlavor.values().map { value ->
                value.key.stringOrRes.let { text ->
                    DialogData<BackendFlavor?>(
                        setting = value,
                        label = text,
                        description = text
                    )
                }
            }
        )
    }

/**
 * The config is read once through value when the getter runs, so this row keeps the id mapping
 * from that config even if it changes later; the shown value and the edit value use different
 * mappers over the same stored id.
 */
val Scope.consentPrivacyManagerIdSetting
    get() = data(get<Settings>(), get<Observable<RemoteConfig>>().value).setting { (settings, config) ->
        addTextSetting(
            R.string.settings_consent_privacy_manager_id_title,
            R.string.settings_consent_privacy_manager_id_description,
            value = settings.consentPrivacyManagerIdObservable.map(consentPrivacyManagerIdMapper(config)).stringOrRes,
            editValue = settings.consentPrivacyManagerIdObservable.map(consentPrivacyManagerIdDescriptionMapper).stringOrRes,
            onChangeCallback = consentPrivacyManagerIdAction(settings)
        )
    }

/**
 * The stored interval is joined with the config-derived one and turned into text, so the row
 * updates when either changes. Parsing: "12h" or "12H" drops the suffix and stores 12 hours, "12"
 * also stores 12 hours, while "h", an empty string or non-numeric text make toLongOrNull return
 * null, so the stored interval becomes null.
 */
val Scope.consentRefreshIntervalSetting
    get() = get<Settings>().let { settings ->
        data(
            settings,
            settings.consentRefreshIntervalObservable
                .join(get<Observable<RemoteConfig>>().map(consentRefreshIntervalConfigMapper), consentRefreshIntervalJoiner)
                .map(consentRefreshIntervalTextMapper)
        )
    }.setting { (settings, refreshInterval) ->
        addTextSetting(
            R.string.settings_consent_refresh_interval_title,
            R.string.settings_consent_refresh_interval_description,
            value = refreshInterval.stringOrRes
        ) { text ->
            // An optional trailing "h" (any case) marks the value as hours
            settings.consentRefreshInterval = (text.takeUnless { it.endsWith("h", ignoreCase = true) }
                ?: text.substring(0, text.length - 1)).toLongOrNull()?.hours
        }
    }

/**
 * Row without a value, shown through a constant null observable; what it does lives entirely in
 * the click action.
 */
val Scope.consentSetting
    get() = data(get<ComponentProvider>()).setting { (componentProvider) ->
        addSetting(
            R.string.settings_consent_label,
            R.string.settings_consent_description,
            immutableObservable(null),
            onClick = consentSettingAction(componentProvider)
        )
    }

val Scope.errorReportsSendingEnabledSetting get() = get<Settings>().setting(errorReportsSendingEnabledSettingAction)

/**
 * Enablement is derived from login state and visibility from the remote config; the dialog lists
 * the three modes in the order wifi and mobile, wifi only, disabled, each turned into DialogData
 * from its label and description resources.
 */
val Scope.facsimileAutoDownloadSetting
    get() = data(
        get<Settings>(),
        get<Safe>().isLoggedInObservable,
        get<Observable<RemoteConfig>>().map(facsimileAutoDownloadMapper)
    ).setting { (settings, loginObservable, downloadFacsimileEditionsAutomatically) ->
        addDialogSetting(
            R.string.settings_facsimiles_auto_download_label,
            enabled = loginObservable.map(facsimileAutoDownloadSwitchMapper),
            value = settings.facsimileAutoDownloadObservable,
            values = listOf(
                Triple(
                    Settings.FacsimileAutoDownloadMode.WIFIANDMOBILE,
                    R.string.settings_facsimiles_auto_download_wifi_and_mobile_label,
                    R.string.settings_facsimiles_auto_download_wifi_and_mobile_description
                ),
                Triple(
                    Settings.FacsimileAutoDownloadMode.WIFI,
                    R.string.settings_facsimiles_auto_download_wifi_only_label,
                    R.string.settings_facsimiles_auto_download_wifi_only_description
                ),
                Triple(
                    Settings.FacsimileAutoDownloadMode.DISABLED,
                    R.string.settings_facsimiles_auto_download_disabled_label,
                    R.string.settings_facsimiles_auto_download_disabled_description
                )
            ).map { (mode, titleRes, descRes) ->
                DialogData(
                    setting = mode,
                    label = titleRes.stringOrRes,
                    description = descRes.stringOrRes
                )
            },
            visible = downloadFacsimileEditionsAutomatically
        )
    }

val Scope.hidePaywall get() = get<Settings>().setting(hidePaywallAction)

/**
 * Same join and parsing as the consent refresh interval: "48H" stores 48 hours, and unparsable
 * text stores null.
 */
val Scope.hoursBeforeShowingAdsSetting
    get() = get<Settings>().let { settings ->
        data(
            settings,
            settings.timeBeforeShowingAdsObservable
                .join(get<Observable<RemoteConfig>>().map(hoursBeforeShowingAdsConfigMapper), hoursBeforeShowingAdsJoiner)
                .map(hoursBeforeShowingAdsTextMapper)
        )
    }.setting { (settings, hoursBeforeShowingAds) ->
        addTextSetting(
            R.string.settings_appnexus_show_ads_after_installation_title,
            R.string.settings_appnexus_show_ads_after_installation_description,
            value = hoursBeforeShowingAds.stringOrRes
        ) { text ->
            // An optional trailing "h" (any case) marks the value as hours
            settings.timeBeforeShowingAds = (text.takeUnless { it.endsWith("h", ignoreCase = true) }
                ?: text.substring(0, text.length - 1)).toLongOrNull()?.hours
        }
    }

/**
 * The instance hex id is computed from the Context each time this getter runs and passed as the
 * receiver to the action.
 */
val Scope.instanceIdInfo
    get() = get<Context>().getInstanceHexId().setting(instanceIdInfoAction)

/**
 * The shown value is the name of the selected landing page, looked up by id among the config's
 * pages; a null id, or an id pageById does not resolve, yields null, and the row updates when
 * either the pages or the selection change.
 */
val Scope.landingPageSetting
    get() = data(get<Observable<RemoteConfig>>().map(landingPageMapper), get<Settings>(), get<DialogProvider>()).setting { (landingPagesObservable, settings, dialogProvider) ->
        addSetting(
            R.string.settings_landing_page_label,
            value = landingPagesObservable.join(settings.selectedLandingPageObservable) { landingPages, pageId ->
                pageId?.let { landingPages.pageById(it) }
                    ?.name
                    ?.stringOrRes
            },
            descriptionObservable = landingPagesObservable.map(landingPageSubtitleMapper),
            onClick = landingPageAction(dialogProvider)
        )
    }

val Scope.limitTtsTextLengthSetting get() = get<UnpersistedSettings>().setting(limitTtsTextLengthSettingAction)

val Scope.locationEnabledSetting get() = get<Settings>().setting(locationEnabledSettingAction)

val Scope.nightModeSetting get() = get<Settings>().setting(nightModeSettingAction)

val Scope.notificationsSetting
    get() = data(get<ComponentProvider>(), get<Analytics>()).setting { (componentProvider, analytics) ->
        addSetting(
            R.string.settings_notifications_label,
            R.string.settings_notifications_description,
            immutableObservable(null),
            onClick = notificationsSettingAction(componentProvider, analytics)
        )
    }

val Scope.ratingDialog get() = get<Rating>().setting(ratingDialogAction)

/**
 * Link row without description; analytics and the lane content service are passed on to the action
 * that handles the click.
 */
val Scope.removeAllLaneContent
    get() = data(get<Analytics>(), get<LaneContentService>()).setting { (analytics, laneContentService) -> addLink(
        R.string.settings_remove_all_lane_content_label,
        null,
        removeAllLaneContentAction(analytics, laneContentService)
    ) }

val Scope.resetAppRandom
    get() = data(get<AppRandom>(), get<Settings>()).setting { (appRandom, settings) -> addLink(
        R.string.settings_reset_app_random, null,
        resetAppRandomAction(settings, appRandom)
    ) }

val Scope.rotatePhoneSetting get() = get<Settings>().setting(rotatePhoneSettingAction)

/**
 * The version string comes from a string resource and is wrapped as an immutable observable, so it
 * never changes after the getter runs.
 */
val Scope.sanomakitVersionSetting: Setting
    get() = immutableObservable(get<Context>().getString(R.string.sanomakitLibVersion)).setting(
        sanomakitVersionSettingAction
    )

/**
 * Joins the app random value with the remote config, so the shown variants are recomputed when
 * either changes.
 */
val Scope.splitTestVariantsInfo
    get() = data(get<AppRandom>(), get<Observable<RemoteConfig>>()).setting { (appRandom, remoteConfig) ->
        addInfo(
            R.string.settings_split_test_variants_title,
            value = appRandom.longObservable.join(remoteConfig, splitTestVariantsInfoJoiner)
        )
    }

val Scope.spnsLocationPushSetting get() = get<SpnsLocation>().setting(spnsLocationPushSettingAction)

val Scope.spnsTestModeSetting get() = get<Settings>().setting(spnsTestModeSettingAction)

val Scope.systemSettings get() = get<Analytics>().setting(systemSettingsAction)

/**
 * The url lambda sends a section-view event only when the clicked View resolves to an activity;
 * without one it still returns the terms URL, just without the event.
 */
val Scope.terms
    get() = get<Analytics>().let { analytics ->
        settingsUrlLink(R.string.settings_app_info_terms) {
            it.activity?.let { activity ->
                analytics.sendSectionView(
                    activity = activity,
                    section = "Käyttöehdot",
                    eventType = EventType.Appear,
                )
            }
            // Resolved from the RemoteConfig.SettingUrls receiver of the url lambda.
            termsOfUse
        }
    }

val Scope.textSizeSetting get() = get<Settings>().setting(textSizeSettingAction)
