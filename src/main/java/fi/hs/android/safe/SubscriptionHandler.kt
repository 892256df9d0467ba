/*
 * Sends a signed in-app purchase token to the subscription backend over OkHttp and reports the
 * outcome through a callback as a Result. Each public call goes buildBody, then request, then
 * httpClient.newCall(...).enqueue, and the enqueue lambda turns the network outcome into Success
 * or Fail before invoking the callback. The JSON body carries the token as receipt and the brand
 * id lowercased with a UK locale. Attach and finalize share this path and differ only in the
 * endpoint selector, the Moshi adapter used to parse the body and the log line written on success.
 */
package fi.hs.android.safe

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter

import fi.hs.android.common.api.config.Endpoints
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.enqueue
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.safe.model.AttachSubscriptionResponse
import fi.hs.android.safe.model.FinalizedSubscriptionResponse
import fi.hs.android.safe.model.InAppPurchaseRequestBody
import fi.hs.android.safe.model.InAppSubscriptionResponse

import java.util.Locale

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every property is a val, so the constructor values and the two adapters built from moshi at
 * construction are shared by every call made on one instance.
 */
internal class SubscriptionHandler(
    val brandId: String,
    val moshi: Moshi,
    val urlUtils: UrlUtils,
    val httpClient: OkHttpClient
) {

    /**
     * JSON adapter for subscription finalisation response used in this class.
     * */
    val finalizeSubscriptionResponseAdapter = moshi.adapter<FinalizedSubscriptionResponse>()

    /**
     * JSON adapter for attach subscription response used in this class.
     * */
    val attachSubscriptionResponseAdapter = moshi.adapter<AttachSubscriptionResponse>()

    /**
     * Result of a subscription API call.
     * */
    sealed class Result {
        /**
         * Successful call with the parsed [response].
         * */
        data class Success(val response: InAppSubscriptionResponse) : Result()

        /**
         * Failed call with a nullable [errorMessage].
         * */
        data class Fail(val errorMessage: String? = "") : Result()
    }


    /**
     * Builds the signed purchase based request body for Safe API subscription call.
     * Returns the appropriate [RequestBody]
     * */
    fun buildBody(signedPurchase: String) = moshi.adapter<InAppPurchaseRequestBody>()
        .toJson(
            InAppPurchaseRequestBody(
                receipt = signedPurchase,
                brand = brandId.lowercase(Locale.UK)
            )
        )
        .toRequestBody("application/json".toMediaType())


    /**
     * Builds subscription call request [Request] from endpoint [endpoint].
     */
    fun request(
        refreshToken: String?,
        accessToken: String?,
        body: RequestBody,
        endpoint: Endpoints.() -> String
    ) = Request.Builder()
        .finalUrl(urlUtils.getUrl(rawUrlGetter = endpoint))
        .apply {
            // Each auth header is added only when its token is non-null, so a call with both
            // tokens null is still posted, just with neither header.
            refreshToken?.let { header("x-sndp-refresh", refreshToken) }
            accessToken?.let { header("SNDP-Authorization", it) }
        }
        .post(body)
        .build()


    /**
     * Attaches the subscription on the API side.
     **/
    fun attachSubscription(
        refreshToken: String?,
        accessToken: String?,
        isDebug: Boolean,
        purchaseToken: String,
        callback: (Result) -> Unit
    ) {
        // The purchase token becomes the receipt field of the body, and isDebug is used only to
        // pick the endpoint lambda handed to urlUtils.
        val request = request(
            refreshToken,
            accessToken,
            buildBody(purchaseToken),
            attachSubscriptionEndpoint(isDebug)
        )
        httpClient.newCall(request).enqueue {
            // FailedRequest yields the exception message and a Failure response its HTTP status
            // message. A Success whose body is missing, or parses to null, falls back to Fail()
            // with its default empty message.
            val result: Result = when (it) {
                is Network.Result.FailedRequest -> Result.Fail(it.e.message)
                is Network.Result.Response.Failure -> Result.Fail(it.response.message)
                is Network.Result.Response.Success ->
                    it.response.body
                        ?.source()
                        ?.let(attachSubscriptionResponseAdapter::fromJson)
                        ?.let { response ->
                            val success = Result.Success(response)
                            // Logging runs only after a non-null parse, so failed calls write no
                            // log line here.
                            logger.info { attachSubscriptionLog() }
                            success
                        }
                        ?: Result.Fail()
            }
            // The callback receives exactly one Result per enqueued call, whichever branch
            // produced it.
            callback(result)
        }
    }


    /**
     * Finalizes purchase on the API side.
     **/
    fun finalizeSubscriptionPurchase(
        isDebug: Boolean,
        purchaseToken: String,
        refreshToken: String?,
        accessToken: String?,
        callback: (Result) -> Unit
    ) {
        // The parameter order differs from attachSubscription: isDebug and the purchase token come
        // before the two auth tokens, so check positional callers when editing either method.
        val request = request(
            refreshToken,
            accessToken,
            buildBody(purchaseToken),
            finalizeSubscriptionEndpoint(isDebug)
        )
        httpClient.newCall(request).enqueue {
            val result: Result = when (it) {
                is Network.Result.FailedRequest -> Result.Fail(it.e.message)
                is Network.Result.Response.Failure -> Result.Fail(it.response.message)
                is Network.Result.Response.Success ->
                    it.response.body
                        ?.source()
                        ?.let(finalizeSubscriptionResponseAdapter::fromJson)
                        ?.let { response ->
                            val success = Result.Success(response)
                            logger.info { finalizeSubscriptionLog() }
                            success
                        }
                        ?: Result.Fail()
            }
            callback(result)
        }
    }

}
