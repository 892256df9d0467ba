package fi.hs.android.common

import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Check if we are connected. Returns false if there is no active network.
 */
fun ConnectivityManager.isConnected(): Boolean =
    internalIsConnected(this) { it.isConnected }

/**
 * Returns false when there is no active network or the check returns null.
 */
internal fun internalIsConnected(
    connectivityManager: ConnectivityManager,
    connectedNetworkCheck: (NetworkInfo) -> Boolean?,
): Boolean =
    connectivityManager.activeNetworkInfo
        ?.let(connectedNetworkCheck)
        ?: false
