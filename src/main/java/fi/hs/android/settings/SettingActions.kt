/*
 * Builds the settings screen's rows and the pieces that feed them. Segment-transaction lambdas add
 * a switch, text field, choice dialog, info row or link bound to a setting's observable, and each
 * one gets the settings object or service it needs as its argument. Mappers and joiners turn
 * remote config and locally set values into what a row shows: a joiner lets a locally set value
 * win over the config's, and a text mapper formats the result. Click actions start activities or
 * dialogs, or request a review, from the clicked view's context.
 */
package fi.hs.android.settings

import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import com.fenravo.android.extensions.activity
import com.fenravo.android.time.Duration
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.Rating
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.common.location.SpnsLocation
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.setNegativeButtonSnap
import fi.hs.android.common.ui.dialog.setPositiveButtonSnap
import fi.hs.android.common.ui.dialog.snapShow
import fi.hs.android.recyclerviewsegment.Segment.SegmentTransaction
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import kotlin.random.Random

// The rows and click actions that Setting.kt's settings are made of.

val publisherAction: SegmentTransaction.() -> Unit = { addPublisher() }

/**
 * Adds an empty row through addEmpty, with no setting behind it.
 */
val settingsEmptyAction: SegmentTransaction.() -> Unit = { addEmpty() }

/**
 * The URL is read from the current remote config when the link is clicked.
 */
fun settingsUrlLinkAction(urlGetter: RemoteConfig.SettingUrls.(View) -> String, config: Observable<RemoteConfig>, urls: UrlUtils): (View) -> String =
    { view -> urls.getUrl(config.value.settingUrls.urlGetter(view)).value }

/**
 * Whether the personalized front page variant is the one in use.
 */
val RemoteConfig.personalized: Boolean
    get() = personalizedFrontPageSetting.let { it.enabled && splitTests.isVariantActive(it.splitTestName, it.optedInVariantName) }

/**
 * A click opts out of the personalized front page when it is on, and in when it is off.
 */
fun personalizedFrontPageChangeAction(settings: Settings, personalizedObservable: Observable<Boolean>, analytics: Analytics): (View) -> Unit = {
    val personalized = !personalizedObservable.value
    settings.personalizedFrontPageMode = if (personalized) Settings.PersonalizedFrontPageMode.OPT_IN else Settings.PersonalizedFrontPageMode.OPT_OUT
    analytics.sendEvent("settings", "personalized_front_page", if (personalized) "on" else "off")
}

/**
 * Shared by the debug text rows below. A null value is shown as an empty string, and entered text
 * that is empty or only whitespace is stored as null; for example, typing "  " sets the value back
 * to null.
 */
private fun SegmentTransaction.addDebugText(title: Int, observable: MutableObservable<String?>) =
    addTextSetting(title, value = observable.map { it ?: "" }.stringOrRes) { text -> observable.value = text.ifBlank { null } }

/**
 * Bound to UnpersistedSettings rather than Settings, unlike most switches here.
 */
val alwaysShowTooltipsSettingAction: SegmentTransaction.(UnpersistedSettings) -> Unit = { settings ->
    addSwitch(R.string.settings_always_show_tooltips, null, settings.alwaysShowTooltipsObservable)
}

/**
 * One of five debug text rows that edit an ad value of Settings through addDebugText, so a blank
 * entry unsets it.
 */
val appNexusAdHeightSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDebugText(R.string.settings_appnexus_ad_height, settings.appNexusAdHeightObservable)
}

val appNexusAdWidthSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDebugText(R.string.settings_appnexus_ad_width, settings.appNexusAdWidthObservable)
}

val appNexusAppTestModeSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDebugText(R.string.settings_appnexus_app_test_mode, settings.appNexusAppTestModeObservable)
}

val appNexusCreativeIdSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDebugText(R.string.settings_appnexus_creative_id, settings.debugAppNexusCreativeIdObservable)
}

val appNexusPlacementNameSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDebugText(R.string.settings_appnexus_placement_name, settings.appNexusInventoryCodeObservable)
}

/**
 * Offers each constant of the targeting-mode enum in declaration order, using the constant's name
 * as both its label and its description; each choice carries the constant itself.
 */
val appNexusTargetingModeSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDialogSetting(
        R.string.settings_appnexus_targeting_mode,
        value = settings.appNexusTargetingModeObservable,
        values = Settings.AppNexusTargetingMode.values().map { DialogData(it, it.name.stringOrRes, it.name.stringOrRes) }
    )
}

val appVersionAction: SegmentTransaction.(Observable<String>) -> Unit = { version ->
    addInfo(R.string.settings_app_info_version, value = version)
}

/**
 * When nothing is set (null), falls back to the remote config's privacy manager id, so the row
 * shows the id in effect.
 */
fun consentPrivacyManagerIdMapper(config: RemoteConfig): (String?) -> String = { it ?: config.consents.privacyManagerId }

/**
 * The description is empty unless an id has been set locally.
 */
val consentPrivacyManagerIdDescriptionMapper: (String?) -> String = { it ?: "" }

/**
 * Blank input is stored as null, which makes the mapper above fall back to the remote config's id
 * again.
 */
fun consentPrivacyManagerIdAction(settings: Settings): (String) -> Unit = { settings.consentPrivacyManagerId = it.ifBlank { null } }

val consentRefreshIntervalConfigMapper: (RemoteConfig) -> Duration = { it.consents.refreshInterval }

/**
 * The interval set here wins over the remote config's.
 */
val consentRefreshIntervalJoiner: (Duration?, Duration) -> Duration = { set, config -> set ?: config }

/**
 * Formats the interval's toHours value with an h suffix; an interval whose toHours is 24 reads
 * "24h".
 */
val consentRefreshIntervalTextMapper: (Duration) -> String = { "${it.toHours}h" }

/**
 * The intent comes from the ComponentProvider and is started from the clicked view's context.
 */
fun consentSettingAction(componentProvider: ComponentProvider): (View) -> Unit = { view ->
    view.context.startActivity(componentProvider.createEditConsentActivityIntent(view.context))
}

val errorReportsSendingEnabledSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addSwitch(R.string.settings_error_reports_label, R.string.settings_error_reports_description, settings.isErrorReportsSendingEnabledObservable)
}

/**
 * Reads only the enabled flag of the config's automatic download section.
 */
val facsimileAutoDownloadMapper: (RemoteConfig) -> Boolean = { it.autoDownload.enabled }

/**
 * Automatic download is for logged-in users only.
 */
val facsimileAutoDownloadSwitchMapper: (Boolean) -> Boolean = { loggedIn -> loggedIn }

val hidePaywallAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addSwitch(R.string.settings_hide_paywall, null, settings.hidePaywallObservable)
}

/**
 * Takes the onboarding config's no-show period for ads as the default for the joiner below.
 */
val hoursBeforeShowingAdsConfigMapper: (RemoteConfig) -> Duration = { it.onboarding.ads.noShowPeriod }

/**
 * A locally set period (non-null) wins; with null, the config's period is used.
 */
val hoursBeforeShowingAdsJoiner: (Duration?, Duration) -> Duration = { set, config -> set ?: config }

val hoursBeforeShowingAdsTextMapper: (Duration) -> String = { "${it.toHours}h" }

/**
 * The id is wrapped with immutableObservable because addInfo takes an observable value.
 */
val instanceIdInfoAction: SegmentTransaction.(String) -> Unit = { id ->
    addInfo(R.string.settings_instance_id, value = immutableObservable(id))
}

val landingPageMapper: (RemoteConfig) -> RemoteConfig.Pages = { it.pages }

/**
 * Returns the same description string whatever the pages are; the argument is ignored.
 */
val landingPageSubtitleMapper: (RemoteConfig.Pages) -> Int? = { R.string.settings_landing_page_description }

/**
 * Creates a new selector dialog from the provider on each click and shows it.
 */
fun landingPageAction(dialogProvider: DialogProvider): (View) -> Unit = { view ->
    dialogProvider.landingPageSelectorDialog(view.context).show()
}

val limitTtsTextLengthSettingAction: SegmentTransaction.(UnpersistedSettings) -> Unit = { settings ->
    addSwitch(R.string.settings_limit_tts_text_length, null, settings.limitTtsTextLength)
}

val locationEnabledSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addSwitch(R.string.settings_location_label, R.string.settings_location_description, settings.isLocationEnabledObservable)
}

/**
 * Three choices in the order system, no, yes; each uses one string for both its label and its
 * description.
 */
val nightModeSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDialogSetting(
        R.string.settings_night_mode_label,
        value = settings.nightModeObservable,
        values = listOf(
            DialogData(Settings.NightMode.SYSTEM, R.string.settings_night_mode_system.stringOrRes, R.string.settings_night_mode_system.stringOrRes),
            DialogData(Settings.NightMode.NO, R.string.settings_night_mode_no.stringOrRes, R.string.settings_night_mode_no.stringOrRes),
            DialogData(Settings.NightMode.YES, R.string.settings_night_mode_yes.stringOrRes, R.string.settings_night_mode_yes.stringOrRes)
        )
    )
}

/**
 * The analytics event is sent before the activity is started.
 */
fun notificationsSettingAction(componentProvider: ComponentProvider, analytics: Analytics): (View) -> Unit = { view ->
    analytics.sendEvent("settings", "notifications")
    view.context.startActivity(componentProvider.createNotificationsActivityIntent(view.context))
}

/**
 * When view.activity is null, the click does nothing and no review is requested.
 */
val ratingDialogAction: SegmentTransaction.(Rating) -> Unit = { rating ->
    addLink(R.string.settings_rating_dialog) { view -> view.activity?.let { rating.requestReview(it) } }
}

/**
 * Asks first; the downloads are removed only on OK.
 */
fun removeAllLaneContentAction(analytics: Analytics, laneContentService: LaneContentService): (View) -> Unit = { view ->
    alertDialogBuilder(view.context) {
        setTitle(R.string.settings_remove_all_lane_content_label)
        setMessage(R.string.settings_remove_all_lane_content_question)
        // The listener gets both services it needs; the cancel button is given no listener here.
        setPositiveButtonSnap(R.string.generic_ok_label, RemoveAllLaneContentDialogListener(analytics, laneContentService))
        setNegativeButtonSnap(R.string.generic_cancel_label)
    }.snapShow()
}

/**
 * Draws a new random number for the installation (when the app's AppRandom can be written).
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun resetAppRandomAction(settings: Settings, appRandom: AppRandom): (View) -> Unit = {
    (appRandom.longObservable as? MutableObservable<Long>)?.value = Random.nextLong()
}

val rotatePhoneSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addSwitch(R.string.settings_rotate_phone, null, settings.rotatePhoneActivitiesObservable)
}

val sanomakitVersionSettingAction: SegmentTransaction.(Observable<String>) -> Unit = { version ->
    addInfo(R.string.settings_sanomakit_version, value = version)
}

/**
 * The random number comes first, followed by each active fully qualified variant name on its own
 * line. For example, random 42 with active variants a.x and b.y gives "42\na.x\nb.y", and with no
 * active variants the text is "42" followed by a newline.
 */
val splitTestVariantsInfoJoiner: (Long, RemoteConfig) -> String = { random, config ->
    "$random\n" + config.splitTests.activeFullyQualifiedVariantNames.joinToString("\n")
}

/**
 * Binds the switch to the SpnsLocation's own enabled observable rather than to Settings.
 */
val spnsLocationPushSettingAction: SegmentTransaction.(SpnsLocation) -> Unit = { spnsLocation ->
    addSwitch(R.string.settings_spns_location_push, null, spnsLocation.enabledObservable)
}

val spnsTestModeSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addSwitch(R.string.settings_spns_test_mode, null, settings.isPushNotificationsTestModeEnabledObservable)
}

/**
 * Opens the system's settings page of this app.
 */
val systemSettingsAction: SegmentTransaction.(Analytics) -> Unit = { analytics ->
    addLink(R.string.settings_system_settings_label) { view ->
        analytics.sendEvent("settings", "system_settings")
        // Uri.fromParts builds a package: URI from this app's package name, which the
        // details-settings action uses to pick the app.
        view.context.startActivity(Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", view.context.packageName, null)))
    }
}

/**
 * Each choice carries the text size factor itself: 0.85, 1, 1.15 or 1.3 for small, normal, large
 * and largest, in that order.
 */
val textSizeSettingAction: SegmentTransaction.(Settings) -> Unit = { settings ->
    addDialogSetting(
        R.string.settings_text_size_label,
        value = settings.textSizeFactorObservable,
        values = listOf(
            DialogData(0.85f, R.string.settings_text_size_small.stringOrRes, R.string.settings_text_size_small.stringOrRes),
            DialogData(1f, R.string.settings_text_size_normal.stringOrRes, R.string.settings_text_size_normal.stringOrRes),
            DialogData(1.15f, R.string.settings_text_size_large.stringOrRes, R.string.settings_text_size_large.stringOrRes),
            DialogData(1.3f, R.string.settings_text_size_largest.stringOrRes, R.string.settings_text_size_largest.stringOrRes)
        )
    )
}
