/*
 * Builds an AppNexusProvider around a single SKMultiAdProviderAppNexus created for the given
 * activity. At construction it clears stored AppNexus GDPR preferences and copies the Glimr and
 * Krux flags from remote config. It also joins the consent, targeting-mode and test-mode
 * observables so that each emission rewrites the shared global configuration and calls load().
 * Banner results are cached per inventory code until destroy() clears them, while interstitials
 * are built fresh on every call. setCustomKeys writes tags, site, CDP segments, entitlement info,
 * the app version and sub-categories into that configuration but does not reload by itself.
 */
package fi.hs.android.appnexus

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.fenravo.android.extensions.getAppVersionName
import com.fenravo.android.extensions.isFalse
import fi.hs.android.common.api.common.Size
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Leiki
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.common.state.toNumberString
import fi.fenravo.kit.sanomakit_advertisement.model.SKAppNexusGlobalConfiguration
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus
import fi.fenravo.kit.sanomakit_advertisement.providers.SKMultiAdProviderAppNexus
import fi.fenravo.kit.sanomakit_analytics_base.events.SKLeikiInformation
import info.ljungqvist.yaol.Observable
import mu.KotlinLogging

/**
 * File-level counter that gives each created provider a sequential id for log messages, starting
 * at 0.
 */
private var providerCount = 0

@SuppressLint("StaticFieldLeak")
fun appNexusProvider(
    appNexusAdvertisement: AppNexusAdvertisement,
    buildConfigProvider: BuildConfigProvider,
    consentProvider: ConsentProvider,
    settings: Settings,
    userEntitlements: UserEntitlements,
    activity: AppCompatActivity,
    adProvider: AdProvider,
    remoteConfig: Observable<out RemoteConfig>,
): AppNexusProvider = object : AppNexusProvider {

    private val providerId = providerCount++
    private val memberId = activity.resources.getInteger(R.integer.appnexus_member_id)
    // Any load() that runs before the end of init does nothing, including one from the join
    // callback. After destroy() it returns to false, so later loads are ignored.
    private var isInitialized = false
    private val provider: SKMultiAdProviderAppNexus

    // Banner results keyed by inventory code; only non-null results are stored.
    private val appNexusViews = mutableMapOf<String, AppNexusProvider.AdResult>()
    // The provider receives this instance, and it is mutated afterwards by the join callback and
    // by setCustomKeys.
    private val globalConfig = SKAppNexusGlobalConfiguration().apply {
        autoRefreshInterval = 0
        isLocationCollectionDisabled = true
        shouldReloadOnResume = false
        locationDecimalDigitsNumber = 3
    }

    init {
        provider = SKMultiAdProviderAppNexus(activity, memberId, globalConfig).apply {
            clearANGDPR(activity)

            // Both flags are read once from the current remote config value; later remote config
            // changes are not applied here.
            useGlimr = remoteConfig.value.glimrEnabled
            useKrux = remoteConfig.value.kruxEnabled

            // Each emission of any of the three observables recomputes device-data collection and
            // targeting mode from the latest values, then requests a load.
            consentProvider.spadObservable
                .join(
                    settings.appNexusTargetingModeObservable,
                    settings.appNexusAppTestModeObservable,
                ) { consentGiven: Boolean,
                    targetingMode: Settings.AppNexusTargetingMode,
                    appTestMode: String?,
                    ->

                    logger.debug { "provider($providerId) AppNexus app test mode: $appTestMode" }
                    logger.debug { "provider($providerId) AppNexus consent given: $consentGiven" }
                    // Device data collection is disabled exactly when consent is false.
                    globalConfig.deviceDataCollectionDisabled = !consentGiven

                    logger.debug { "provider($providerId) AppNexus targeting mode: $targetingMode" }
                    // Maps the settings enum one-to-one onto the SK targeting mode; the when is
                    // exhaustive, so adding a settings value will not compile until it is mapped
                    // here.
                    globalConfig.targetingMode = when (settings.appNexusTargetingMode) {
                        Settings.AppNexusTargetingMode.SEGMENT -> SKAdProviderAppNexus.TargetingMode.SEGMENT_TARGETING
                        Settings.AppNexusTargetingMode.KEY_VALUE -> SKAdProviderAppNexus.TargetingMode.KEY_VALUE_TARGETING
                        Settings.AppNexusTargetingMode.BOTH -> SKAdProviderAppNexus.TargetingMode.BOTH
                    }

                    load()
                }

            // Registers the SK provider with the activity lifecycle; it is never removed here,
            // only destroyed.
            activity.lifecycle.addObserver(this)
            isInitialized = true
        }
    }

    // Example: tags ["a","b"] and site "x" give the pairs (tags,"a,b") and (site,"x"), plus
    // cdpSegments, info, appv and, outside release builds, apptestmode. All of these follow any
    // sub_cat pairs. With null metadata only the non-metadata keys remain and no sub_cat pairs are
    // added.
    override fun setCustomKeys(metadata: AdMetadata?) {
        // tuples become android.util.Pair at this point
        fun Map<String, Iterable<String>>.toListOfAndroidUtilPairs(): List<android.util.Pair<String, String>> {
            // Values are joined with commas, so an empty set yields an empty string for its key.
            return map { (key, value) ->
                android.util.Pair<String, String>(key, value.joinToString(","))
            }
        }

        val keyValuesMap =
            metadata?.let {
                // Leiki data is only overwritten when present, so metadata without it leaves the
                // previous leikiInformation in place.
                it.leiki?.let {
                    globalConfig.leikiInformation = it.toSKLeikiInformation()
                }
                mapOf(
                    "tags" to it.tags.toSet(),
                    "site" to setOf(it.site),
                )
            } ?: emptyMap()

        // In Map addition the right-hand side wins, so a cdpSegments key overrides the same key
        // from metadata.
        val customKeyValues = getCustomKeyValues(keyValuesMap + cdpKeys)
        globalConfig.customKeyValues =
            metadata?.getSubCat()?.map { android.util.Pair(it.first, it.second) }.orEmpty() +
                customKeyValues.toListOfAndroidUtilPairs()
    }

    // Recomputed on every access. It is empty when consent reads as false or when there are no
    // stored segments.
    private val cdpKeys: Map<String, Iterable<String>>
        get() = settings.cdpSegments.orEmpty().let { cdpSegments ->
            when {
                consentProvider.spadObservable.value.isFalse() -> emptyMap()
                cdpSegments.isEmpty() -> emptyMap()
                else -> mapOf("cdpSegments" to cdpSegments)
            }
        }

    override fun getInventoryCode(
        context: Context,
        pageCategory: String,
        suffix: String,
        position: Int?,
    ): String {
        return appNexusAdvertisement.getInventoryCode(
            context,
            pageCategory,
            suffix,
            position,
        )
    }

    // Passes a null position to the inventory code and a null theme.
    override fun getInterstitialView(
        adConfig: RemoteConfig.Ads.AdConfig,
        pageCategory: String,
    ): AppNexusProvider.AdResult? {
        // Interstitials are not cached and get no theme, unlike banners.
        return appNexusAdvertisement.getAdvertisement(
            AppNexusProvider.AdvertisementType.INTERSTITIAL,
            activity,
            getInventoryCode(activity, pageCategory, adConfig.placementSuffix, null),
            adProvider.margin,
            R.layout.appnexus_interstitial_ad,
            adProvider.width,
            provider,
            adConfig.sizes.toList(),
            null,
        )
    }

    override fun getArticleBannerView(
        inventoryCode: String,
        sizes: List<Size>,
        themeId: Int?,
    ): AppNexusProvider.AdResult? {
        return createAdvertBannerView(
            inventoryCode,
            R.layout.appnexus_article_ad,
            sizes,
            themeId,
        )
    }

    override fun getInArticleBannerView(
        inventoryCode: String,
        sizes: List<Size>,
        themeId: Int?,
    ): AppNexusProvider.AdResult? {
        return createAdvertBannerView(
            inventoryCode,
            R.layout.appnexus_in_article_ad,
            sizes,
            themeId,
        )
    }

    override fun getNewsFeedBannerView(
        inventoryCode: String,
        sizes: List<Size>,
        themeId: Int?,
    ): AppNexusProvider.AdResult? {
        return createAdvertBannerView(
            inventoryCode,
            R.layout.appnexus_news_feed_ad,
            sizes,
            themeId,
        )
    }

    // A cached entry is returned as is, ignoring the layout, sizes and theme of the current call.
    // The same inventory code therefore returns the view first built for it, even from another
    // screen type. A null result is not cached, so the next call tries again.
    private fun createAdvertBannerView(
        inventoryCode: String,
        layoutResource: Int,
        sizes: List<Size>,
        themeId: Int?,
    ): AppNexusProvider.AdResult? =
        appNexusViews[inventoryCode]
            ?: appNexusAdvertisement.getAdvertisement(
                AppNexusProvider.AdvertisementType.BANNER,
                activity,
                inventoryCode,
                adProvider.margin,
                layoutResource,
                adProvider.width,
                provider,
                sizes,
                themeId,
            )?.also {
                appNexusViews[inventoryCode] = it
                logger.debug { "provider($providerId) now has ${appNexusViews.size} advertisements" }
            }

    private fun getCustomKeyValues(baseKeyValues: Map<String, Iterable<String>>): Map<String, Iterable<String>> {
        // info and appv are added last and so replace any same-named keys from the base map.
        var mergedKeyValues = baseKeyValues + mapOf(
            "info" to setOf(userEntitlements.subscriptionInfo.toNumberString()),
            "appv" to setOf(activity.getAppVersionName()),
        )

        // Only non-release builds add the test-mode key (when one is set) and log every key-value
        // pair.
        if (buildConfigProvider.buildType != BuildConfigProvider.BuildType.RELEASE) {
            settings.appNexusAppTestMode?.let {
                mergedKeyValues = mergedKeyValues + ("apptestmode" to setOf(it))
            }
            mergedKeyValues.forEach { mapping ->
                logger.debug { "provider($providerId) AppNexus CustomKey: ${mapping.key} = ${mapping.value}" }
            }
        }
        return mergedKeyValues
    }

    override fun load() {
        // Guarded so that nothing loads during construction or after destroy().
        if (isInitialized) {
            logger.debug { "provider($providerId) loading ${appNexusViews.size} advertisements" }
            provider.loadAd()
        }
    }

    override fun destroy() {
        logger.debug { "provider($providerId) destroy ${appNexusViews.size} advertisements" }
        // The SK provider is not recreated, so after destroy() this object serves only cached-free
        // lookups and ignores load().
        provider.onDestroy()
        appNexusViews.clear()
        isInitialized = false
    }

    // Removes the stored AppNexus GDPR consent values.
    private fun clearANGDPR(context: Context) {
        // apply() writes the removal to disk asynchronously; the in-memory preferences change
        // immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("ANGDPR_ConsentString")
            .remove("ANGDPR_ConsentRequired")
            .remove("ANGDPR_PurposeConsents")
            .apply()
    }
}

/**
 * Copies the six Leiki keyword fields into a new SK object, one field each.
 */
private fun Leiki.toSKLeikiInformation(): SKLeikiInformation {
    val leikiInformation = SKLeikiInformation()
    leikiInformation.leikiLocation = kwLoc
    leikiInformation.leikiCompany = kwComp
    leikiInformation.leikiIndustry = kwInd
    leikiInformation.leikiContent = kwCont
    leikiInformation.leikiIAB = kwIab2
    leikiInformation.leikiSmartSegments = brandsf
    return leikiInformation
}

/**
 * Example: pageFullCategory "news/sports,local" with pageSubCategory "football" splits into [news,
 * sports, local]. Because football is absent it is prepended, giving sub_cat pairs for football,
 * news, sports and local. A null pageFullCategory returns null even when a sub-category exists.
 */
fun AdMetadata.getSubCat(): List<Pair<String, String>>? {
    // Splits on both commas and slashes; blank pieces such as the one in "a//b" are dropped, but
    // duplicates are kept.
    return pageFullCategory?.split(Regex("[,/]"))?.filterNot {
        it.isBlank()
    }?.let { cats ->

        pageSubCategory?.let { pageSubCategory ->
            if (cats.contains(pageSubCategory)) {
                cats
            } else {
                // The sub-category is prepended only when it is not already among the split
                // categories, so it never appears twice from this step.
                listOf(pageSubCategory) + cats
            }
        } ?: cats

    }?.map { cat ->
        "sub_cat" to cat
    }
}
