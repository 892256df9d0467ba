package fi.fenravo.kit.sanomakit_advertisement.providers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AppEventListener
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.SDKSettings
import fi.fenravo.kit.sanomakit_advertisement.SKAdException
import fi.fenravo.kit.sanomakit_advertisement.model.SKAppNexusConfiguration
import fi.fenravo.kit.sanomakit_advertisement.model.SKAppNexusGlobalConfiguration

/**
 * Makes AppNexus ad views for many placements of one screen and loads them together with the
 * shared global configuration. Observe it with the screen's lifecycle: it reloads on resume when
 * the configuration asks for it, and destroys its ads with the screen.
 */
class SKMultiAdProviderAppNexus(
    private val context: Context,
    private val memberId: Int,
    private val globalConfiguration: SKAppNexusGlobalConfiguration
) : DefaultLifecycleObserver {

    /** Target with the Glimr geo tags. */
    var useGlimr = false

    /** Target with the Krux segments. */
    var useKrux = false

    private val adViews = mutableListOf<BannerAdView>()

    /**
     * Makes an ad view for the placement; it is requested on the next loadAd.
     *
     * @throws SKAdException when the placement has no inventory code or no sizes
     */
    @Throws(SKAdException::class)
    fun createAdView(
        configuration: SKAppNexusConfiguration,
        adListener: AdListener,
        appEventListener: AppEventListener,
        clickThroughAction: ANClickThroughAction
    ): View {
        val inventoryCode = configuration.inventoryCode
        if (inventoryCode.isNullOrEmpty()) throw SKAdException("No inventory code in $configuration")
        if (configuration.adSizes.isEmpty()) throw SKAdException("No ad sizes in $configuration")

        val adView = BannerAdView(context).apply {
            setInventoryCodeAndMemberID(memberId, inventoryCode)
            setAdListener(adListener)
            setAppEventListener(appEventListener)
            setClickThroughAction(clickThroughAction)
            adSizes = configuration.adSizes
            shouldServePSAs = configuration.shouldServePSAs
            allowNativeDemand = configuration.allowNativeDemand
            enableNativeRendering = configuration.enableNativeRendering
            enableCustomMacro = configuration.enableCustomMacro
            loadsInBackground = configuration.landingPageLoadsInBackground
            expandsToFitScreenWidth = configuration.expandToFitScreenWidth
            resizeAdToFitContainer = configuration.resizeToFitContainer
            lazyLoad = configuration.enableLazyLoadForBanner
            forceCreativeId = configuration.forceCreativeId
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                configuration.alignment.gravity
            )
        }
        adViews += adView
        return adView
    }

    /** Requests every ad made so far with the current global configuration. */
    fun loadAd() {
        SDKSettings.setLocationEnabled(!globalConfiguration.isLocationCollectionDisabled)
        SDKSettings.setLocationDecimalDigits(globalConfiguration.locationDecimalDigitsNumber)
        SDKSettings.setDeviceDataCollectionDisabled(globalConfiguration.deviceDataCollectionDisabled)
        adViews.forEach { adView ->
            adView.autoRefreshInterval = globalConfiguration.autoRefreshInterval
            SKAdProviderAppNexus.applyTargeting(adView, globalConfiguration, useKrux, useGlimr)
            adView.loadAd()
        }
    }

    /** Destroys every ad made so far. */
    fun onDestroy() {
        adViews.forEach { it.activityOnDestroy() }
        adViews.clear()
    }

    override fun onResume(owner: LifecycleOwner) {
        if (globalConfiguration.shouldReloadOnResume) {
            loadAd()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        onDestroy()
    }
}
