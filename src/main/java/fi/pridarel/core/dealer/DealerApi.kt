/*
 * Retrofit declarations for three GET endpoints of the dealer service, each returning an RxJava
 * Single that emits the parsed body once or an error. Every call sends the API key as a query
 * parameter and bearerToken as the Authorization header, used exactly as the caller passes it.
 */
package fi.pridarel.core.dealer

import fi.pridarel.core.dealer.data.CardsListResponse
import fi.pridarel.core.dealer.data.PaywallResponse
import fi.pridarel.core.dealer.data.ProductsQueryResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

interface DealerApi {

  @GET("api/v1/checkout/paywall/")
  @Headers(
    "Content-Type: application/json"
  )
  fun getPaywall(
    @Query("crossbow_product_id") crossbowProductId: String,
    @Query("apiKey") apiKey: String,
    @Header("Authorization") bearerToken: String
  ): Single<PaywallResponse>


  @GET("api/v1/cards/list")
  @Headers(
    "Content-Type: application/json"
  )
  fun getPlatformCards(
    @Query("apiKey") apiKey: String,
    @Header("Authorization") bearerToken: String
  ): Single<CardsListResponse>

  @GET("api/v1/checkout/products")
  @Headers(
    "Content-Type: application/json"
  )
  fun getProducts(
    @Query("apiKey") apiKey: String,
    @Header("Authorization") bearerToken: String
  ): Single<ProductsQueryResponse>

}
