package fi.selbenix.common.urldownload

import fi.selbenix.common.interfaces.Cancelable
import org.chromium.net.UrlRequest

/** Lets URLDownload.cancel reach the Cronet request that is running for it. */
internal class CancelableCronetRequest(private val request: UrlRequest) : Cancelable {
    @Volatile
    private var canceled = false

    override fun cancel() {
        canceled = true
        request.cancel()
    }

    override fun isCanceled(): Boolean = canceled
}
