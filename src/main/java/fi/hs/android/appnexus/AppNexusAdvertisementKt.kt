@file:JvmName("AppNexusAdvertisementKt")

package fi.hs.android.appnexus

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.appnexus.opensdk.AppEventListener
import com.fenravo.android.extensions.findAnyChild
import com.fenravo.android.extensions.isTrue
import com.fenravo.android.time.Duration
import fi.hs.android.common.api.common.Size
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.common.api.settings.Settings
import mu.KotlinLogging

val logger = KotlinLogging.logger { }

/**
 * The SDK passes its own view as adView, but hide and swipe events act on the SnapAdView given
 * here.
 */
fun snapEventListener(view: SnapAdView) = AppEventListener { adView, name, data ->

    logger.debug { "onAppEvent SkAdView ${adView.inventoryCode} $name $data" }

    // Hardware acceleration is turned off only on the first WebView child found. If none exists,
    // the miss is logged.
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

            view.swipingEnabled = false
        }

        else -> {
            // Unknown event names change nothing.
            logger.warn { "Unknown app event $name. Ignoring" }
        }
    }
}

/**
 * Interstitials skip the waiting period. Banners need the time since first launch to be greater
 * than timeBeforeShowingAds, or noShowPeriod when that is unset.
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
            // An unknown first launch time gives null, which counts as false.
            settings.timeOfFirstLaunch?.let { dateValue -> dateValue.elapsed > it }
        }.isTrue)

fun getPlacementPrefixSeparator(context: Context) =
    context.getString(R.string.appnexus_placement_prefix_separator)

fun getInventoryCodePrefix(context: Context) =
    context.getString(R.string.appnexus_inventory_code_prefix)


/**
 * The inflated layout must contain R.id.adView, or the first use of the result fails.
 */
fun View.snapAdView() = findViewById<SnapAdView>(R.id.adView)
