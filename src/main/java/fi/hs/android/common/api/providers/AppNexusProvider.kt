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
     * Pairs the ad view with an onAttach callback that the caller invokes.
     */
    data class AdResult(val layout: View, val onAttach: () -> Unit)

    /**
     * pageNumber is nullable here and in every banner request below.
     */
    fun getInventoryCode(context: Context, topNavId: String, adId: String, pageNumber: Int?): String?

    fun setCustomKeys(adMetadata: AdMetadata?)

    fun getArticleBannerView(
    appName: String,
    sizes: List<Size>,
    pageNumber: Int?,
    ): AdResult?

    fun getNewsFeedBannerView(
        appName: String,
        sizes: List<Size>,
        pageNumber: Int?,
    ): AdResult?

    fun getInArticleBannerView(
        appName: String,
        sizes: List<Size>,
        pageNumber: Int?,
    ): AdResult?

    /**
     * Interstitials take a full AdConfig instead of a size list and page number.
     */
    fun getInterstitialView(
        config: RemoteConfig.Ads.AdConfig,
        appName: String,
    ): AdResult?

    fun load()

    fun destroy()
}
