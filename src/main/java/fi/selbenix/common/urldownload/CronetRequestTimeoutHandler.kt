package fi.selbenix.common.urldownload

import android.os.Handler
import android.os.HandlerThread

/**
 * Watches one request: the connect timeout runs until a response arrives, the read timeout
 * between reads, and the call timeout over the whole request. When one runs out the download is
 * marked as timed out and its request cancelled; the callback then reports a TimeoutException.
 */
internal class CronetRequestTimeoutHandler(private val download: URLDownload) {
    private val callDeadline = Runnable { timeout() }
    private val stepDeadline = Runnable { timeout() }
    private var completed = false

    init {
        handler.postDelayed(callDeadline, download.callTimeout.toLong())
        handler.postDelayed(stepDeadline, download.connectTimeout.toLong())
    }

    fun didReceiveResponse() = restartStep()

    fun didStartReading() = restartStep()

    fun didRead() = restartStep()

    @Synchronized
    fun didComplete() {
        completed = true
        handler.removeCallbacks(callDeadline)
        handler.removeCallbacks(stepDeadline)
    }

    @Synchronized
    private fun restartStep() {
        if (completed) return
        handler.removeCallbacks(stepDeadline)
        handler.postDelayed(stepDeadline, download.readTimeout.toLong())
    }

    @Synchronized
    private fun timeout() {
        if (completed) return
        completed = true
        handler.removeCallbacks(callDeadline)
        handler.removeCallbacks(stepDeadline)
        download.setDidTimeout(true)
        download.networkRequest?.cancel()
    }

    private companion object {
        val handler: Handler by lazy {
            Handler(HandlerThread("URLDownload timeouts").apply { start() }.looper)
        }
    }
}
