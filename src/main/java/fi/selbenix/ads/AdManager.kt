package fi.selbenix.ads

import android.app.Application
import android.content.Context
import fi.selbenix.ads.interfaces.AdManagerListening
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.ads.interfaces.ISlotAdSelector
import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore
import fi.selbenix.ads.interfaces.SlotAds
import fi.selbenix.common.Log
import fi.selbenix.common.R
import fi.selbenix.common.StorageOption
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The ads of one app: slot ad flights for readers and pagers, and ad analytics events. On creation
 * it downloads the app's slot ad selector script (R.string.richieads_slot_ad_selector_url with the
 * app id), runs it in a SlotAdSelector and enables the ads of its ad list; until then
 * isDownloadingSlotAds is true and slot listeners are told when it ends (also when it fails, and
 * then no slot has a flight). The selector's state (which ads were shown) and its global
 * parameters are kept in the app's preferences. The networking it was made with is shared with the
 * other SDK parts (they read it through getAppdataNetworking).
 */
class AdManager(
    private val application: Application,
    val richieAppId: String,
    private val storageLocation: StorageOption,
    private val networking: IAppdataNetworking,
    private val isProductionBuild: Boolean
) : AdManagerListening, SlotAds {
    private val slotListeners = LinkedHashSet<AdManagerListening.SlotListener>()
    private val preferences = application.getSharedPreferences("richie-ads-$richieAppId", Context.MODE_PRIVATE)
    private var selector: ISlotAdSelector? = null

    var usesSlotAds: Boolean = false
        private set

    /** True while slot ads are being downloaded; readers then wait through addSlotListener. */
    var isDownloadingSlotAds: Boolean = true
        private set

    init {
        val url = URL(application.getString(R.string.richieads_slot_ad_selector_url, richieAppId))
        val download = networking.downloadToMemory(url)
        // Called on the UI thread, where flights are asked for as well.
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                if (success && download.httpStatusCode == 200) {
                    selector = createSelector(download.responseAsUTF8String)
                } else {
                    Log.error("Slot ads of $richieAppId not downloaded (HTTP ${download.httpStatusCode}): $error")
                }
                isDownloadingSlotAds = false
                slotListeners.toList().forEach { it.slotAdsDidLoad() }
            }
        })
        networking.queueDownload(download)
    }

    @Suppress("unused") // read by reflection (AdsPrivateApi)
    private fun getAppdataNetworking(): IAppdataNetworking = networking

    fun setUsesSlotAds() {
        usesSlotAds = true
    }

    private fun createSelector(script: String): ISlotAdSelector? = try {
        SlotAdSelector(script, PreferencesKeyValueStore()).also { selector ->
            preferences.getString(KEY_STATE, null)?.let { selector.setState(it) }
            val ads = JSONArray(selector.getAdList() ?: "[]")
            for (i in 0 until ads.length()) {
                selector.enableAd(ads.getJSONObject(i).getString("identifier"))
            }
        }
    } catch (e: Exception) {
        Log.error(e)
        null
    }

    /** The ad the selector picks for the slot, counted as shown; null when it picks none. */
    override fun nextFlightForSlot(slotName: String): SlotAdFlight? {
        val selector = selector ?: return null
        // JSON.stringify gives "null" when the selector picks no ad.
        val ad = selector.getAd(slotName)?.takeIf { it != "null" }?.let { JSONObject(it) } ?: return null
        val identifier = ad.getString("identifier")
        selector.adDidDisplay(identifier, slotName)
        selector.getState()?.let { preferences.edit().putString(KEY_STATE, it).apply() }
        return SlotAdFlight(identifier, slotName, ad.optString("url").takeIf { it.isNotEmpty() })
    }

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

    /** The selector's global parameters; a value set with a max age (seconds) is forgotten after it. */
    private inner class PreferencesKeyValueStore : ReadWriteKeyValueStore {
        override fun get(key: String): String? {
            val expires = preferences.getLong("$KEY_PARAM_EXPIRES$key", Long.MAX_VALUE)
            return if (System.currentTimeMillis() < expires) preferences.getString("$KEY_PARAM$key", null) else null
        }

        override fun set(key: String, value: String?) {
            preferences.edit().putString("$KEY_PARAM$key", value).remove("$KEY_PARAM_EXPIRES$key").apply()
        }

        override fun set(key: String, value: String?, maxAge: Int) {
            preferences.edit().putString("$KEY_PARAM$key", value)
                .putLong("$KEY_PARAM_EXPIRES$key", System.currentTimeMillis() + maxAge * 1000L).apply()
        }
    }

    private companion object {
        const val KEY_STATE = "slot-ad-selector-state"
        const val KEY_PARAM = "param:"
        const val KEY_PARAM_EXPIRES = "param-expires:"
    }
}
