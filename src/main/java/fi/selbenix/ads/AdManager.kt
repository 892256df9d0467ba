package fi.selbenix.ads

import android.app.Application
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ads of one app: slot ad flights for readers and pagers, and ad analytics events. No ad
 * server is linked in, so no slot ads are ever downloading and no slot has a flight
 * (nextFlightForSlot answers null); pagers and readers then show their pages without ads. The
 * networking it was made with is shared with the other SDK parts (they read it through
 * getAppdataNetworking).
 */
class AdManager(
    private val application: Application,
    val richieAppId: String,
    private val storageLocation: StorageOption,
    private val networking: IAppdataNetworking,
    private val isProductionBuild: Boolean
) : AdManagerListening, SlotAds {
    private val slotListeners = LinkedHashSet<AdManagerListening.SlotListener>()

    var usesSlotAds: Boolean = false
        private set

    /** True while slot ads are being downloaded; readers then wait through addSlotListener. */
    val isDownloadingSlotAds: Boolean
        get() = false

    @Suppress("unused") // read by reflection (AdsPrivateApi)
    private fun getAppdataNetworking(): IAppdataNetworking = networking

    fun setUsesSlotAds() {
        usesSlotAds = true
    }

    override fun nextFlightForSlot(slotName: String): SlotAdFlight? = null

    override fun addSlotListener(listener: AdManagerListening.SlotListener) {
        slotListeners.add(listener)
    }

    override fun removeSlotListener(listener: AdManagerListening.SlotListener) {
        slotListeners.remove(listener)
    }

    /**
     * An analytics event for the ad system: its kind, path (["edition", "page", "display"]) and
     * properties; logged, as no ad analytics service is linked in.
     */
    fun addAnalyticsEvent(name: String, path: JSONArray, properties: JSONObject) {
        Log.debug { "Ad analytics event $name $path $properties" }
    }
}
