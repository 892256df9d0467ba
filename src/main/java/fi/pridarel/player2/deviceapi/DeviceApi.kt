/*
 * Defines Retrofit endpoints that register a device token for a piece of content and later refresh
 * it. Each call returns an RxJava Single of DeviceTokenResponse.
 */
package fi.pridarel.player2.deviceapi

import io.reactivex.Single
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceApi {
    @POST("v1/token")
    fun registerDeviceToken(
        @Header("Authorization") authToken: String,
        @Query("contentId") contentId: String,
        @Query("contentType") contentType: String,
        @Query("deviceId") deviceId: String,
        @Query("deviceName") deviceName: String?,
    ): Single<DeviceTokenResponse>

    @POST("v1/refresh")
    fun refreshDeviceToken(@Header("Authorization") deviceToken: String): Single<DeviceTokenResponse>
}
