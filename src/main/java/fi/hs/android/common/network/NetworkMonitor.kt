/*
 * Tracks whether the device has internet and whether the connection is metered, exposing the
 * result as an observable NetworkType. networkMonitor first sets the value from
 * ConnectivityManager's current state. It then registers a callback whose onAvailable,
 * onCapabilitiesChanged and onLost events overwrite that value through getNetworkType. The
 * returned object holds the state that the callback writes and that the derived observables read.
 */
package fi.hs.android.common.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.fenravo.android.extensions.connectivityManager
import fi.hs.android.common.isConnected
import fi.hs.android.common.api.network.NetworkMonitor
import fi.hs.android.common.api.network.NetworkMonitor.NetworkType
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging

fun networkMonitor(context: Context): NetworkMonitor {
    // The monitor is built before the callback because every callback event writes to its
    // networkType.
    val adapter = object : NetworkMonitor {

        val networkTypeObservable =
            mutableObservable<NetworkType>(NetworkType.NONE)
        override var networkType: NetworkType by networkTypeObservable

        // True for both METERED and UNMETERED, and false only for NONE.
        override val internetAvailableObservable = networkTypeObservable.map { it != NetworkType.NONE }

        val internetAvailable: Boolean by internetAvailableObservable

        private val loggingSubscription = networkTypeObservable.runAndOnChange { networkType ->
            logger.debug { "Network type: $networkType" }
        }
    }

    val callback = object : ConnectivityManager.NetworkCallback() {
        val connectivityManager = context.connectivityManager

        override fun onAvailable(network: Network) {
            setNetworkType(connectivityManager.getNetworkCapabilities(network))
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            setNetworkType(networkCapabilities)
        }

        override fun onLost(network: Network) {
            adapter.networkType = NetworkType.NONE
        }

        fun setNetworkType(capabilities: NetworkCapabilities?) {
            adapter.networkType = getNetworkType(capabilities)
        }
    }

    val connectivityManager = context.connectivityManager

    // Set before registering so the value matches the current connection instead of staying NONE
    // until the first callback; no connection takes priority over metering.
    adapter.networkType = connectivityManager.run {
        when {
            !isConnected() -> NetworkType.NONE
            isActiveNetworkMetered -> NetworkType.METERED
            else -> NetworkType.UNMETERED
        }
    }

    connectivityManager.apply {
        // registerDefaultNetworkCallback needs API 24, so older releases listen to any network
        // that offers the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerDefaultNetworkCallback(callback)
        } else {
            registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                callback
            )
        }
    }

    return adapter
}

/**
 * Example: internet plus NOT_METERED gives UNMETERED, internet without NOT_METERED gives METERED,
 * and null capabilities or unusable internet give NONE.
 */
internal fun getNetworkType(capabilities: NetworkCapabilities?): NetworkMonitor.NetworkType {
    return when {
        capabilities == null -> NetworkMonitor.NetworkType.NONE
        !capabilities.hasInternet() -> NetworkMonitor.NetworkType.NONE
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) -> NetworkMonitor.NetworkType.UNMETERED
        else -> NetworkMonitor.NetworkType.METERED
    }
}


/**
 * NOT_SUSPENDED exists only from API 28, so on older releases the internet capability alone is
 * enough.
 */
fun NetworkCapabilities.hasInternet(): Boolean =
    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED))
