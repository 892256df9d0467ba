package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.upstream.HttpDataSource
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.rxjava.Observable
import java.io.IOException

/**
 * Tells whether a playback error came from the network, and waits for the connection to come
 * back so playback can resume.
 */
class PlaybackConnectionMonitor(private val networkStateProvider: NetworkStateProvider) {
    enum class ErrorReason {
        NONE,
        NO_NETWORK,
        NETWORK_ERROR
    }

    fun getConnectionListener(): Observable<Boolean> = networkStateProvider.connectionListener

    fun errorReason(error: Throwable): ErrorReason {
        if (!networkStateProvider.isInternetConnectionAvailable) return ErrorReason.NO_NETWORK
        var cause: Throwable? = error
        while (cause != null) {
            if (cause is ExoPlaybackException && cause.type == ExoPlaybackException.TYPE_SOURCE) return ErrorReason.NETWORK_ERROR
            if (cause is HttpDataSource.HttpDataSourceException || cause is IOException) return ErrorReason.NETWORK_ERROR
            cause = cause.cause
        }
        return ErrorReason.NONE
    }

    /** Emits once when a connection is available (at once if there is one). */
    fun waitForConnection(): Observable<Boolean> =
        if (networkStateProvider.isInternetConnectionAvailable) Observable.just(true)
        else networkStateProvider.connectionListener.filter { it }.take(1)

    fun stopWaitingForConnection() = Unit

    fun onDestroy() {
        networkStateProvider.setMonitoringEnabled(false)
    }
}
