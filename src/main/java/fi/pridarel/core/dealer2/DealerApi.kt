/*
 * Declares three Retrofit endpoints for checkout, paywall lookup and the caller's status, each
 * returning an RxJava Single that emits one parsed response or an error. Every call sends apiKey
 * as a query parameter and passes the bearer argument unchanged as the Authorization header, so
 * any scheme prefix must already be in that string.
 */
package fi.pridarel.core.dealer2

import fi.pridarel.core.dealer2.data.CheckoutRequestBody
import fi.pridarel.core.dealer2.data.CheckoutResponse
import fi.pridarel.core.dealer2.data.DealerStatusResponse
import fi.pridarel.core.dealer2.data.PaywallResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface DealerApi {
    /**
     * The body object is serialized by the converter of the Retrofit instance.
     */
    @POST("api/v2/checkout")
    fun doCheckout(
            @Query("apiKey") apiKey: String,
            @Header("Authorization") bearer: String,
            @Body body: CheckoutRequestBody
    ): Single<CheckoutResponse>

    @GET("api/v2/checkout/paywall")
    fun getPaywall(
            @Query("crossbow_product_id") crossbowProductId: String,
            @Query("plan") plan: String,
            @Query("product") product: String,
            @Query("apiKey") apiKey: String,
            @Header("Authorization") bearer: String
    ): Single<PaywallResponse>

    @GET("api/v2/status/me")
    fun getStatus(
            @Query("apiKey") apiKey: String,
            @Header("Authorization") bearer: String
    ): Single<DealerStatusResponse>
}
