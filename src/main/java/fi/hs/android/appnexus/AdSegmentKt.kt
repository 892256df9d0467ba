@file:JvmName("AdSegmentKt")

package fi.hs.android.appnexus

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingComponent
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment

/**
 * Shows an ad layout in a row container, moving it out of a row it was shown in before.
 */
private object AdViewDelegate : Delegate<AdViewHolder, FrameLayout>() {
    override fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?): FrameLayout =
        FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    override fun onBind(holder: FrameLayout, value: AdViewHolder) {
        val layout = value.adResult.layout
        if (layout.parent !== holder) {
            (layout.parent as? ViewGroup)?.removeView(layout)
            holder.removeAllViews()
            holder.addView(layout)
        }
        layout.visibility = View.VISIBLE
        value.adResult.onAttach()
    }
}

/**
 * One row for the ad once there is a result; the placement keeps its row id across updates.
 */
internal fun updateFunction(placementSuffix: String): Segment.SegmentTransaction.(AppNexusProvider.AdResult?) -> Unit =
    { adResult ->
        adResult?.let { add(AdViewDelegate, AdViewHolder(it, placementSuffix.hashCode())) }
    }

internal fun articleAdAttach(
    adProvider: AdProvider,
    article: Article,
    context: Context,
    adConfig: RemoteConfig.Ads.AdConfig,
    replaceAtAdPosition: Int?,
    @Suppress("UNUSED_PARAMETER") showAdFrequency: Int?
): (AppCompatActivity) -> AppNexusProvider.AdResult? = { activity ->
    adProvider.getProvider(activity, article.adMetadata).run {
        getInventoryCode(context, article.adMetadata.pageFullCategory.orEmpty(), adConfig.placementSuffix, replaceAtAdPosition)
            ?.let { getArticleBannerView(it, adConfig.sizes.toList(), null) }
    }
}

internal fun inArticleAdAttach(
    adProvider: AdProvider,
    article: Article,
    context: Context,
    adConfig: RemoteConfig.Ads.AdConfig,
    replaceAtAdPosition: Int?,
    @Suppress("UNUSED_PARAMETER") showAdFrequency: Int?
): (AppCompatActivity) -> AppNexusProvider.AdResult? = { activity ->
    adProvider.getProvider(activity, article.adMetadata).run {
        getInventoryCode(context, article.adMetadata.pageFullCategory.orEmpty(), adConfig.placementSuffix, replaceAtAdPosition)
            ?.let { getInArticleBannerView(it, adConfig.sizes.toList(), null) }
    }
}

internal fun newsFeedAdAttach(
    adProvider: AdProvider,
    metadata: AdMetadata?,
    ad: Ad,
    interstitialFrequency: Int?
): (AppCompatActivity) -> AppNexusProvider.AdResult? = { activity ->
    adProvider.getProvider(activity, metadata).run {
        getInventoryCode(activity, ad.target, ad.position, interstitialFrequency)
            ?.let { getNewsFeedBannerView(it, ad.sizes, null) }
    }
}
