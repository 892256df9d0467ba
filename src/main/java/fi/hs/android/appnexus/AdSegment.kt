/*
 * Wraps one AppNexus banner as a RecyclerView segment that yields at most one ad row. The row
 * appears once an ad result exists and the segment has been active. The ad is requested through
 * the attach callback when the segment is attached to a RecyclerView inside an AppCompatActivity.
 * The result is kept afterwards: it is hidden on detach and shown again when AdViewDelegate binds
 * it. The three factory methods differ in which attach callback they build and in what feeds the
 * active flag and the placement suffix.
 */
package fi.hs.android.appnexus

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView

import com.fenravo.android.extensions.appCompatActivity

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.AppNexusProvider
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.Visibility

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable

/**
 * onAttached returns null when there is no inventory code or banner, which leaves adResult null,
 * so the next attach tries again.
 */
class AdSegment private constructor(
    isActive: Observable<Boolean>,
    placementSuffix: String,
    private val onAttached: (AppCompatActivity) -> AppNexusProvider.AdResult?
) : Segment<AppNexusProvider.AdResult?>() {

    private val adResultObservable = mutableObservable<AppNexusProvider.AdResult?>(null)
    var adResult by adResultObservable

    private val hasBeenActive = mutableObservable(false)
    /**
     * Visibility depends only on a result existing, not on hasBeenActive.
     */
    override val visibility =
        Visibility.create(adResultObservable.map { it != null })

    /**
     * Copies each value that isActive reports into hasBeenActive and returns the same value to
     * runAndOnChangeUntilTrue.
     */
    private val activeSubscription = isActive.runAndOnChangeUntilTrue { active ->
        hasBeenActive.value = active
        active
    }

    // The ad is only exposed once the segment has been active
    override val observable = hasBeenActive.join(adResultObservable) { active, adResult ->
        if (active) adResult else null
    }

    override val update = updateFunction(placementSuffix)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        logger.debug { "onAttachedToRecyclerView $recyclerView" }
        super.onAttachedToRecyclerView(recyclerView)
        // If the RecyclerView has no AppCompatActivity, no ad is requested.
        recyclerView.appCompatActivity
            ?.let { activity ->
                if (adResult == null) {
                    adResult = onAttached(activity)
                }
            }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the view is hidden; adResult is kept, so reattaching requests no new ad, and
        // AdViewDelegate makes the layout visible again on bind.
        adResult?.layout?.visibility = View.GONE
    }

    companion object {
        /**
         * The ad row is exposed only while hasBeenActive, fed from paywallAdsObservable, is true.
         */
        fun createArticleAdSegment(
            adConfig: RemoteConfig.Ads.AdConfig,
            replaceAtAdPosition: Int?,
            adProvider: AdProvider,
            article: Article,
            context: Context,
            paywallAdsObservable: Observable<Boolean>,
            showAdFrequency: Int?
        ) = AdSegment(
            paywallAdsObservable,
            adConfig.placementSuffix,
            articleAdAttach(adProvider, article, context, adConfig, replaceAtAdPosition, showAdFrequency)
        )

        /**
         * Same as createArticleAdSegment, except the callback asks for an in-article banner view.
         */
        fun createInArticleAdProvider(
            adConfig: RemoteConfig.Ads.AdConfig,
            replaceAtAdPosition: Int?,
            adProvider: AdProvider,
            article: Article,
            context: Context,
            paywallAdsObservable: Observable<Boolean>,
            showAdFrequency: Int?
        ) = AdSegment(
            paywallAdsObservable,
            adConfig.placementSuffix,
            inArticleAdAttach(adProvider, article, context, adConfig, replaceAtAdPosition, showAdFrequency)
        )

        /**
         * A constant true flag exposes the ad as soon as a result exists; the feed's ad position
         * serves as the placement suffix and therefore as the source of the row id.
         */
        fun createNewsFeedAdProvider(
            ad: Ad,
            metadata: AdMetadata?,
            adProvider: AdProvider,
            interstitialFrequency: Int?
        ) =
            AdSegment(
                immutableObservable(true),
                ad.position,
                newsFeedAdAttach(adProvider, metadata, ad, interstitialFrequency)
            )
    }
}

/**
 * Shows an ad layout in a row container, moving it out of a row it was shown in before.
 */
private object AdViewDelegate : Delegate<AdViewHolder, FrameLayout>() {
    override fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?): FrameLayout =
        FrameLayout(parent.context).apply {
            // Full width, with height following the ad layout.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    /**
     * A View can have only one parent, so the layout is removed from any earlier container before
     * it is added here; if it already sits in this holder, it is left in place.
     */
    override fun onBind(holder: FrameLayout, value: AdViewHolder) {
        val layout = value.adResult.layout
        if (layout.parent !== holder) {
            (layout.parent as? ViewGroup)?.removeView(layout)
            holder.removeAllViews()
            holder.addView(layout)
        }
        // Undoes the GONE set on detach, and onAttach runs on every bind.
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
        // A null page category becomes an empty string; a null inventory code ends the request
        // with no result.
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
        // Differs from articleAdAttach only in calling getInArticleBannerView.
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
        // The activity serves as the context, ad.target as the category and ad.position as the
        // placement; interstitialFrequency fills the slot that the article variants use for
        // replaceAtAdPosition.
        getInventoryCode(activity, ad.target, ad.position, interstitialFrequency)
            ?.let { getNewsFeedBannerView(it, ad.sizes, null) }
    }
}
