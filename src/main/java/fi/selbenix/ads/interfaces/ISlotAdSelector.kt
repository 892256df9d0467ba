package fi.selbenix.ads.interfaces

/**
 * Chooses which ad a slot shows. The state is the selector's own JSON; the ad list and ads are
 * JSON as well.
 */
interface ISlotAdSelector {
    fun release()
    fun setState(state: String)
    fun getState(): String?
    fun enableAd(identifier: String)
    fun getAdList(): String?
    fun getAd(slot: String): String?
    fun adDidDisplay(adIdentifier: String, slotName: String)
    fun adDidNotDisplay(adIdentifier: String, slotName: String)
}
