/*
 * Shared front-screen helpers: the crash-report consent dialog, placeholder pages for settings,
 * weather and podcasts, an enabled toggle for the app bar, a one-second delay constant and the
 * package logger. The placeholder pages come from fakePage, which fills every page field from a
 * feature type and a name instead of from remote config.
 */
package fi.hs.android.front

import android.content.Context
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import com.microsoft.appcenter.crashes.Crashes
import com.fenravo.android.extensions.setLayoutParamsHeight
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page.FeaturePage
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget
import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import mu.KLogger
import mu.KotlinLogging

/**
 * Each of the three buttons sends its own answer to the crash-report prompt (always send, send,
 * don't send), only the first is flagged true, and the final callback also answers don't send.
 */
internal val appCenterConsentDialogConfiguration = NativeDialogConfiguration(
    R.string.front_app_center_consent_dialog_title,
    R.string.front_app_center_consent_dialog_text,
    listOf(
        DialogButton(
            R.string.front_app_center_consent_dialog_send_always,
            true,
            { Crashes.notifyUserConfirmation(Crashes.ALWAYS_SEND) }
        ),
        DialogButton(
            R.string.front_app_center_consent_dialog_send,
            false,
            { Crashes.notifyUserConfirmation(Crashes.SEND) }
        ),
        DialogButton(
            R.string.front_app_center_consent_dialog_dont_send,
            false,
            { Crashes.notifyUserConfirmation(Crashes.DONT_SEND) }
        )
    ),
    { Crashes.notifyUserConfirmation(Crashes.DONT_SEND) }
)

internal val FAKE_PAGE_SETTINGS = fakePage(FeatureType.SETTINGS)
internal val FAKE_PAGE_WEATHER = fakePage(FeatureType.WEATHER)

/**
 * Built anew on every read with the localized podcasts title as its name, so its id also follows
 * that title.
 */
internal val Context.FAKE_PAGE_PODCASTS: RemoteConfig.Page
    get() = fakePage(FeatureType.PODCASTS, resources.getString(R.string.front_podcasts_page_title))

/**
 * Disabling clears the activated state and collapses the bar to zero height, and enabling restores
 * wrap-content height; reading returns the activated state.
 */
internal var AppBarLayout.enabled: Boolean
    get() = isActivated
    set(isEnabled) {
    setActivated(isEnabled)
    setLayoutParamsHeight(if (isEnabled) ViewGroup.LayoutParams.WRAP_CONTENT else 0)
}

internal fun fakePage(featureType: FeatureType, name: String = featureType.name): RemoteConfig.Page =
    object : FeaturePage() {
        override val name: String = name
        override var description: String? = name
        // For example FeatureType.SETTINGS with the default name gives the id "_SETTINGS_".
        override val id: String = "_${name}_"
        override val topBarWidgets: List<TopBarWidget> = emptyList()
        override val splitTestVariant: String? = null
        override val featureType: FeatureType = featureType

        // Answers true for any feature type asked, not only its own.
        override fun isFeature(featureType: FeatureType): Boolean = true

        override fun isFeed(feedType: FeedType): Boolean = false
    }

internal val PERSONAL_INTRO_DELAY: Duration = 1.seconds
internal val logger: KLogger = KotlinLogging.logger {}
