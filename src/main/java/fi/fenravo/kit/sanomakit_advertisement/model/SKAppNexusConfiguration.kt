package fi.fenravo.kit.sanomakit_advertisement.model

import com.appnexus.opensdk.AdSize
import fi.fenravo.kit.sanomakit_advertisement.AdvertisementType
import fi.fenravo.kit.sanomakit_advertisement.SKAdViewAlignment

/**
 * The settings of one AppNexus ad placement. Delays are in seconds; forceCreativeId 0 means none.
 */
data class SKAppNexusConfiguration(
    var advertisementType: AdvertisementType = AdvertisementType.BANNER,
    var inventoryCode: String? = null,
    var adSizes: List<AdSize> = emptyList(),
    var alignment: SKAdViewAlignment = SKAdViewAlignment.CENTER,
    var interstitialCloseButtonDelay: Int = 0,
    var interstitialAutoCloseDelay: Int = 0,
    var allowNativeDemand: Boolean = false,
    var enableCustomMacro: Boolean = false,
    var enableNativeRendering: Boolean = false,
    var landingPageLoadsInBackground: Boolean = true,
    var expandToFitScreenWidth: Boolean = false,
    var resizeToFitContainer: Boolean = false,
    var shouldServePSAs: Boolean = false,
    var enableLazyLoadForBanner: Boolean = false,
    var forceCreativeId: Int = 0,
)
