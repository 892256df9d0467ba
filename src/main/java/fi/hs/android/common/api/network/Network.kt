/*
 * Wraps HTTP over OkHttp behind a Network interface with synchronous and asynchronous sends, and
 * reports outcomes through a sealed Result. Extension helpers forward a Request to a Network, and
 * Call.enqueue turns OkHttp's callback into a Result sorted by response status.
 */
package fi.hs.android.common.api.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.Response

interface Network {

    /**
     * Success holds responses with a 2xx status, Failure holds any other HTTP status, and
     * FailedRequest holds an IOException raised before any response arrived.
     */
    sealed class Result {
        sealed class Response : Result() {
            data class Success(val response: okhttp3.Response, val request: Request) : Response()
            data class Failure(val response: okhttp3.Response, val request: Request) : Response()
        }

        data class FailedRequest(val request: Request, val e: IOException) : Result()
    }

    fun sync(request: Request): Result
    fun async(request: Request, callback: (result: Result) -> Unit): Network
}

val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

/**
 * Fire-and-forget: the result goes to an empty callback and is dropped.
 */
fun Request.send(network: Network) = network.async(this) { }
fun Request.async(network: Network, callback: (result: Network.Result) -> Unit) = network.async(this, callback)
fun Request.sync(network: Network): Network.Result = network.sync(this)

fun Call.enqueue(callback: (result: Network.Result) -> Unit) {
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            callback(Network.Result.FailedRequest(call.request(), e))
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response once the callback returns, so the body must be read inside
            // the callback, not later from the stored Result.
            response.use {
                callback(
                    if (response.isSuccessful) Network.Result.Response.Success(response, call.request())
                    else Network.Result.Response.Failure(response, call.request())
                )
            }
        }
    })
}
