/*
 * Produces banner and interstitial ad views. A caller first gets a nullable inventory code for a
 * page category and suffix. It then asks for a banner of the matching kind with its accepted
 * sizes, getting an AdResult or null. Interstitials are built from an ad config and page category
 * instead. Custom keys are set from optional ad metadata, and load and destroy bracket use.
 */
package fi.hs.android.common.api.providers

import android.content.Context
import android.view.View

import fi.hs.android.common.api.common.Size
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AdMetadata

interface AppNexusProvider {
    enum class AdvertisementType {
        BANNER,
        INTERSTITIAL
    }

    /**
     * Carries the ad view together with an onAttach callback that the caller is expected to
     * invoke.
     */
    data class AdResult(val layout: View, val onAttach: () -> Unit)

    /**
     * position is nullable here, and themeId in every banner request below.
     */
    fun getInventoryCode(context: Context, pageCategory: String, suffix: String, position: Int?): String?

    fun setCustomKeys(adMetadata: AdMetadata?)

    fun getArticleBannerView(
    inventoryCode: String,
    sizes: List<Size>,
    themeId: Int?,
    ): AdResult?

    fun getNewsFeedBannerView(
        inventoryCode: String,
        sizes: List<Size>,
        themeId: Int?,
    ): AdResult?

    fun getInArticleBannerView(
        inventoryCode: String,
        sizes: List<Size>,
        themeId: Int?,
    ): AdResult?

    fun getInterstitialView(
        config: RemoteConfig.Ads.AdConfig,
        pageCategory: String,
    ): AdResult?

    fun load()

    fun destroy()
}
