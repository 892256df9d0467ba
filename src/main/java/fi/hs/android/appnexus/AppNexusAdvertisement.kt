/*
 * Builds AppNexus banner and interstitial ad views. getAdvertisement first asks canShowAds whether
 * the ad may be shown. It then inflates the caller's layout, which must hold a SnapAdView, fills
 * an SKAppNexusConfiguration from remote config and debug settings, and has the
 * SKMultiAdProviderAppNexus create the ad view inside it. A SnapAdListener writes readiness into
 * an observable that the returned AdResult reads through a lambda, while snapEventListener handles
 * named app events sent by the creative. Inventory codes come from a settings override or are
 * built from string resources.
 */
package fi.hs.android.appnexus

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdSize
import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.extensions.isNotNullOrEmpty
import com.fenravo.android.extensions.withTheme
import fi.hs.android.common.api.common.Size
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.common.api.settings.Settings
import fi.fenravo.kit.sanomakit_advertisement.AdvertisementType as SKAdvertisementType
import fi.fenravo.kit.sanomakit_advertisement.SKAdException
import fi.fenravo.kit.sanomakit_advertisement.SKAdViewAlignment
import fi.fenravo.kit.sanomakit_advertisement.model.SKAppNexusConfiguration
import fi.fenravo.kit.sanomakit_advertisement.providers.SKMultiAdProviderAppNexus
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.Observable
import android.webkit.WebView
import com.appnexus.opensdk.AppEventListener
import com.fenravo.android.extensions.findAnyChild
import com.fenravo.android.extensions.isTrue
import com.fenravo.android.time.Duration
import mu.KotlinLogging

/**
 * The enable flag and display density are read from resources once, when the instance is built;
 * the settings object is both read and written here.
 */
class AppNexusAdvertisement(
    application: Application,
    remoteConfigComponent: Observable<out RemoteConfig>,
    val settings: Settings
) {
    /**
     * Delegated to the observable, so each access reads the config through it instead of keeping a
     * copy from construction.
     */
    val remoteConfig: RemoteConfig by remoteConfigComponent

    private val displayDensityPixels = application.resources.displayMetrics.density

    /**
     * When false, canShowAds rejects every request, so getAdvertisement always returns null.
     */
    private val isEnabled: Boolean = application.resources.getBoolean(R.bool.appnexus_enable)

    init {
        // Set up AppNexus.
        if (isEnabled) {
            // Seeded only while no value is stored and launchCount is 0 or 1. An empty resource
            // string stores null, so the next early launch tries again.
            if (settings.appNexusAppTestMode == null && settings.launchCount < 2) {
                settings.appNexusAppTestMode =
                    application.getString(R.string.appNexusAppTestMode).takeIf { it.isNotEmpty() }
            }
            logger.debug { "AppNexus isAppTestMode: ${settings.appNexusAppTestMode}" }
        } else {
            logger.debug { "AppNexus is disabled" }
        }
    }

    fun getAdvertisement(
        advertisementType: AppNexusProvider.AdvertisementType,
        activity: AppCompatActivity,
        inventoryCode: String,
        marginStart: Int,
        layoutId: Int,
        width: Int,
        provider: SKMultiAdProviderAppNexus,
        sizes: List<Size>,
        @StyleRes themeId: Int?
    ): AppNexusProvider.AdResult? {
        // Stays null when the ad is not allowed or the provider throws SKAdException.
        var result: AppNexusProvider.AdResult? = null

        logger.debug { "Requesting AppNexus $advertisementType for $inventoryCode" }

        // Check if this ad is allowed to be shown.
        if (canShowAds(
                isEnabled,
                settings,
                advertisementType,
                inventoryCode,
                sizes,
                remoteConfig.onboarding.ads.noShowPeriod
            )
        ) {
            val layout: View
            var layoutInflater = LayoutInflater.from(activity)
            if (themeId != null) {
                // withTheme can return null, and then the unthemed inflater is kept.
                layoutInflater =
                    layoutInflater.withTheme(themeId) ?: layoutInflater
            }
            // The throwaway LinearLayout parent with attachToRoot false gives the root
            // LinearLayout.LayoutParams without attaching it, and the cast below depends on that.
            layout = layoutInflater
                .inflate(layoutId, LinearLayout(activity), false)

            // The ad container gets the given start margin and an explicit width
            val lp = layout.layoutParams as LinearLayout.LayoutParams
            lp.marginStart = marginStart
            lp.width = width
            layout.layoutParams = lp

            // Looks up R.id.adView inside the inflated layout, so every layoutId passed in must
            // contain that view.
            val adView = layout.snapAdView()
            adView.setInventoryCodeOpt(inventoryCode)
            adView.setLayoutOpt(layout)
            // Only banners start with swiping on, and the "disableswiping" app event can turn it
            // off later.
            adView.swipingEnabled = advertisementType == AppNexusProvider.AdvertisementType.BANNER

            val adConfiguration = SKAppNexusConfiguration().apply {
                val coverAd = remoteConfig.ads.coverAd
                this.advertisementType = when (advertisementType) {
                    AppNexusProvider.AdvertisementType.INTERSTITIAL -> SKAdvertisementType.INTERSTITIAL
                    AppNexusProvider.AdvertisementType.BANNER -> SKAdvertisementType.BANNER
                }
                // Delays from the cover-ad config are converted to whole seconds within Int range.
                // A missing config or delay gives 0.
                interstitialCloseButtonDelay =
                    coverAd?.closeButtonDelay?.toSeconds?.coerceIntRange()
                        ?: 0
                interstitialAutoCloseDelay =
                    coverAd?.autoCloseDelay?.toSeconds?.coerceIntRange() ?: 0
                this.adSizes = sizes.map { AdSize(it.width, it.height) }
                alignment = SKAdViewAlignment.CENTER
                // A non-empty inventory code in settings replaces the requested one here, although
                // canShowAds and the logs still use the requested code.
                this.inventoryCode = getInventoryCode(inventoryCode)
                allowNativeDemand = true
                enableCustomMacro = true
                enableNativeRendering = true
                landingPageLoadsInBackground = false
                expandToFitScreenWidth = false
                resizeToFitContainer = true
                shouldServePSAs = false
                enableLazyLoadForBanner = true
            }

            // Ads debug values
            val debugAppNexusCreativeId = settings.debugAppNexusCreativeId
            // A non-numeric debug id is logged and the ad is requested without a forced creative.
            if (debugAppNexusCreativeId != null) {
                try {
                    adConfiguration.forceCreativeId =
                        Integer.parseInt(debugAppNexusCreativeId)
                    logger.debug { "Forcing AppNexus creative id $debugAppNexusCreativeId" }
                } catch (e: NumberFormatException) {
                    logger.error(e) { "Invalid AppNexus creative id $debugAppNexusCreativeId" }
                }
            }

            try {
                logger.debug { "AppNexus configured: $adConfiguration" }

                // Starts false. The listener updates it, and the AdResult lambda reads the current
                // value each time it is called.
                val isReadyObservable = mutableObservable(false)

                val adListener = SnapAdListener(
                    displayDensityPixels,
                    adView,
                    width,
                    isReadyObservable,
                    remoteConfig
                )
                adView.addView(
                    provider.createAdView(
                        adConfiguration,
                        adListener,
                        snapEventListener(adView),
                        ANClickThroughAction.OPEN_DEVICE_BROWSER
                    )
                )
                logger.debug { "AppNexus ad view created for $inventoryCode" }

                // The result carries the whole inflated layout, with its margin and width, not
                // only the ad view.
                result = AppNexusProvider.AdResult(
                    layout,
                    { isReadyObservable.value }
                )
            } catch (e: SKAdException) {
                logger.error(e) { "Failed to create AppNexus ad view" }
            }
        }
        return result
    }

    /**
     * For example, a stored "abc" is returned as is, while a null or empty stored value returns
     * the argument.
     */
    fun getInventoryCode(inventoryCode: String): String {

        // An empty inventory code in the settings falls back to the given one
        return settings.appNexusInventoryCode
            .takeIf { it.isNotNullOrEmpty() }
            ?: inventoryCode
    }

    /**
     * With prefix "p", separator "_", category "news", suffix "top" and position 3, the result is
     * "p_news_top03". Without a position, nothing is appended after the suffix.
     */
    fun getInventoryCode(
        context: Context,
        pageCategory: String,
        suffix: String,
        position: Int? = null
    ): String = buildString {
        val separator =
            getPlacementPrefixSeparator(context)
        append("${
            getInventoryCodePrefix(context)
        }$separator$pageCategory$separator${suffix}"
        )

        if (position != null) {
            // %02d pads to at least two digits: 7 gives "07", and 123 stays "123".
            append(String.format("%02d", position))
        }
    }
}

val logger = KotlinLogging.logger { }

/**
 * Wraps the SnapAdView so that events from the creative can hide it, turn off its swiping, or
 * switch its WebView to software rendering.
 */
fun snapEventListener(view: SnapAdView) = AppEventListener { adView, name, data ->

    logger.debug { "onAppEvent SkAdView ${adView.inventoryCode} $name $data" }

    // Event names must match exactly. Any other name is logged and ignored.
    when (name) {
        "hideplacement" -> {

            logger.debug { "Hide Placement SnapAdView ${adView.inventoryCode}" }
            view.setHidden(true)
        }

        "disablehwacceleration" -> {

            (adView.findAnyChild { it is WebView } as WebView?)
                ?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                ?: logger.error { "No WebView found to disable hardware acceleration" }
        }

        "disableswiping" -> {

            // Banners turn swiping on when they are created, so this event makes it false.
            view.swipingEnabled = false
        }

        else -> {
            logger.warn { "Unknown app event $name. Ignoring" }
        }
    }
}

/**
 * Needs AppNexus enabled, a non-empty inventory code and at least one size. Interstitials skip the
 * time check. Banners also need a stored first-launch time whose elapsed time exceeds
 * settings.timeBeforeShowingAds, or the remote noShowPeriod when that setting is null.
 */
fun canShowAds(
        isEnabled: Boolean,
        settings: Settings,
        advertisementType: AppNexusProvider.AdvertisementType,
        inventoryCode: String,
        sizes: List<Size>,
        noShowPeriod: Duration
    ): Boolean =
        isEnabled && inventoryCode.isNotEmpty() && sizes.isNotEmpty()
                && (advertisementType == AppNexusProvider.AdvertisementType.INTERSTITIAL || (settings.timeBeforeShowingAds
            ?: noShowPeriod
        ).let {
            // Gives null when no first-launch time is stored, and isTrue is applied to that null.
            settings.timeOfFirstLaunch?.let { dateValue -> dateValue.elapsed > it }
        }.isTrue)

fun getPlacementPrefixSeparator(context: Context) =
    context.getString(R.string.appnexus_placement_prefix_separator)

fun getInventoryCodePrefix(context: Context) =
    context.getString(R.string.appnexus_inventory_code_prefix)


/**
 * getAdvertisement calls methods on the result straight away, so the layout must contain
 * R.id.adView.
 */
fun View.snapAdView() = findViewById<SnapAdView>(R.id.adView)
