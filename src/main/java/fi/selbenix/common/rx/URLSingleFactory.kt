package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.rxjava.Single

/** Makes Singles that run a request on a download queue when subscribed. */
class URLSingleFactory private constructor(private val makeRequest: (URLDownloadRequest) -> Single<URLDownloadMemoryResponse>) {
    fun makeMemorySingle(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> = makeRequest(request)

    companion object {
        @JvmStatic
        fun make(queue: IUrlDownloadQueue): URLSingleFactory = URLSingleFactory(MakeRequestFunction(queue))
    }
}
