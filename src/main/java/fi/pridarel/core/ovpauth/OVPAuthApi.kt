/*
 * Declares the two HTTP endpoints that issue and refresh a token. Both post the api key and
 * consumer service as query parameters plus an authorization header, and emit one parsed
 * OVPAuthToken.
 */
package fi.pridarel.core.ovpauth

import io.reactivex.Single
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface OVPAuthApi {

    @POST("/v1/token")
    fun getOVPAuthToken(
        @Query("apiKey") apiKey: String,
        @Query("consumerService") consumerService: String,
        @Header("authorization") authorization: String
    ): Single<OVPAuthToken>

    @POST("/v1/token/refresh")
    fun refreshOVPAuthToken(
        @Query("apiKey") apiKey: String,
        @Query("consumerService") consumerService: String,
        @Header("authorization") authorization: String
    ): Single<OVPAuthToken>

}
