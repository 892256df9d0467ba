package fi.selbenix.ads

import android.app.Application
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.ads.interfaces.ISlotAdSelector
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import org.json.JSONObject

/**
 * The ads of one app: slot ad flights for readers and pagers, and ad analytics events. Flights
 * come from a slot ad selector; until one is set (setSlotAdSelector) no slot has ads, and
 * nextFlightForSlot answers null. The networking it was made with is shared with the other SDK
 * parts (they read it through getAppdataNetworking).
 */
class AdManager(
    private val application: Application,
    val richieAppId: String,
    private val storageLocation: StorageOption,
    private val networking: IAppdataNetworking,
    private val isProductionBuild: Boolean
) : AdManagerListening, SlotAds {
    private val slotListeners = LinkedHashSet<AdManagerListening.SlotListener>()
    private var slotAdSelector: ISlotAdSelector? = null

    var usesSlotAds: Boolean = false
        private set

    /** True while slot ads are being downloaded; readers then wait through addSlotListener. */
    @Volatile
    var isDownloadingSlotAds: Boolean = false
        private set

    @Suppress("unused") // read by reflection (AdsPrivateApi)
    private fun getAppdataNetworking(): IAppdataNetworking = networking

    fun setUsesSlotAds() {
        usesSlotAds = true
    }

    /** Sets where flights come from and tells waiting listeners that slot ads are available. */
    fun setSlotAdSelector(selector: ISlotAdSelector?) {
        slotAdSelector?.takeIf { it !== selector }?.release()
        slotAdSelector = selector
        isDownloadingSlotAds = false
        slotListeners.toList().forEach { it.slotAdsDidLoad() }
    }

    override fun nextFlightForSlot(slotName: String): SlotAdFlight? {
        if (!usesSlotAds) return null
        val json = slotAdSelector?.getAd(slotName) ?: return null
        return try {
            val ad = JSONObject(json)
            val identifier = ad.optString("identifier").takeIf { it.isNotEmpty() } ?: return null
            SlotAdFlight(identifier, slotName, ad.optString("url").takeIf { it.isNotEmpty() })
        } catch (e: Exception) {
            Log.warn(e)
            null
        }
    }

    override fun addSlotListener(listener: AdManagerListening.SlotListener) {
        slotListeners.add(listener)
    }

    override fun removeSlotListener(listener: AdManagerListening.SlotListener) {
        slotListeners.remove(listener)
    }

    /** An analytics event for the ad system (name, path, properties); logged, as no ad analytics service is linked in. */
    fun addAnalyticsEvent(name: String, path: String, properties: Map<String, Any?>) {
        Log.debug { "Ad analytics event $name $path $properties" }
    }
}
