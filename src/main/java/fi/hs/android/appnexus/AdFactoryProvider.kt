/*
 * Builds an AdFactoryProvider that holds the shared dependencies and passes them to the adProvider
 * and appNexusProvider factory functions. createAdProvider gets the filters, the layout sizes and
 * the captured remote config. createAppNexusProvider gets the build, consent, settings and
 * entitlement dependencies, plus the caller's activity and AdProvider.
 */
package fi.hs.android.appnexus

import androidx.appcompat.app.AppCompatActivity

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements

import info.ljungqvist.yaol.Observable

fun adFactoryProvider(
    appNexusAdvertisement: AppNexusAdvertisement,
    articleAdLayoutFilters: Set<Article.LayoutModel>,
    articleAdPaidTypeFilters: Set<String>,
    buildConfigProvider: BuildConfigProvider,
    consentProvider: ConsentProvider,
    settings: Settings,
    userEntitlements: UserEntitlements,
    remoteConfig: Observable<RemoteConfig>
) = object : AdFactoryProvider {
    override fun createAdProvider(margin: Int, width: Int): AdProvider = adProvider(
        articleAdLayoutFilters,
        articleAdPaidTypeFilters,
        margin,
        width,
        remoteConfig
    )

    // The remoteConfig parameter shadows the captured one, so the provider built here observes the
    // config the caller passes, not the factory's own.
    override fun createAppNexusProvider(
        activity: AppCompatActivity,
        adProvider: AdProvider,
        remoteConfig: Observable<out RemoteConfig>
    ): AppNexusProvider =
        appNexusProvider(
            appNexusAdvertisement,
            buildConfigProvider,
            consentProvider,
            settings,
            userEntitlements,
            activity,
            adProvider,
            remoteConfig
        )
}
