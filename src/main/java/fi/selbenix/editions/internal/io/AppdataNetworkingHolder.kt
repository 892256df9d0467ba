package fi.selbenix.editions.internal.io

import fi.selbenix.ads.interfaces.IAppdataNetworking

/** The networking all editions parts share, set once by Editions. */
internal enum class AppdataNetworkingHolder {
    INSTANCE;

    lateinit var appdataNetworking: IAppdataNetworking
        private set

    fun configure(networking: IAppdataNetworking) {
        appdataNetworking = networking
    }
}
