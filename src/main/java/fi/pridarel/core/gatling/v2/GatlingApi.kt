/*
 * Declares the Retrofit endpoints of the Gatling service, each returning an RxJava Single that
 * sends its request only when subscribed. Most methods take a full @Url, so only
 * createSessionByAccessToken and getAccessCheck depend on the Retrofit base URL. Most calls carry
 * api_key plus a gatling_token query parameter, but getGeoBlock sends the token as an
 * X-gatling-token header instead. Methods returning Response<ResponseBody> emit every HTTP status
 * for the caller to inspect, while those returning a bare ResponseBody fail the Single with an
 * HttpException on any non-2xx reply.
 */
package fi.pridarel.core.gatling.v2

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface GatlingApi {
    /**
     * The access token travels in the form body and api_key in the query; the path is resolved
     * against the base URL.
     */
    @FormUrlEncoded
    @POST("auth/create-session-by-access-token")
    fun createSessionByAccessToken(@Query("api_key") apiKey: String,
                                   @Field("access_token") fenravoAccessToken: String): Single<Response<ResponseBody>>

    /**
     * type and item are sent as form fields in the POST body.
     */
    @FormUrlEncoded
    @POST
    fun markFavorites(@Url url: String,
                      @Query("api_key") apiKey: String,
                      @Query("gatling_token") gatlingToken: String,
                      @Field("type") type: String,
                      @Field("item") itemId: String): Single<Response<ResponseBody>>

    /**
     * Same parameters as markFavorites, but type and item go in the query string, since Retrofit
     * permits form fields only on methods that have a body.
     */
    @DELETE
    fun deleteFavorites(@Url url: String,
                        @Query("api_key") apiKey: String,
                        @Query("gatling_token") gatlingToken: String,
                        @Query("type") type: String,
                        @Query("item") itemId: String): Single<Response<ResponseBody>>

    @GET
    fun getFavorites(@Url url: String,
                     @Query("api_key") apiKey: String,
                     @Query("gatling_token") gatlingToken: String,
                     @Query("type") type: String): Single<Response<ResponseBody>>

    @GET
    fun getIdentify(@Url url: String,
                    @Query("api_key") apiKey: String,
                    @Query("gatling_token") gatlingToken: String,
                    @Query("service") service: String): Single<Response<ResponseBody>>

    /**
     * The playlist URL is passed as the "stream" query value; Retrofit URL-encodes it, so a full
     * URL with its own query string can be sent.
     */
    @GET
    fun getPlaylistToken(@Url url: String,
                         @Query("api_key") apiKey: String,
                         @Query("gatling_token") gatlingToken: String,
                         @Query("stream") playlistUrl: String): Single<Response<ResponseBody>>

    /**
     * The three Int parameters are written into the query as decimal strings.
     */
    @GET
    fun getMidStreamCheck(@Url url: String,
                          @Query("api_key") apiKey: String,
                          @Query("gatling_token") gatlingToken: String,
                          @Query("id") id: Int,
                          @Query("v") version: Int,
                          @Query("midstream") midstream: Int): Single<Response<ResponseBody>>

    /**
     * Every parameter is a non-null String or Int, so all eleven query parameters are always
     * present in the request.
     */
    @GET
    fun getDRMToken(@Url url: String,
                    @Query("api_key") apiKey: String,
                    @Query("gatling_token") gatlingToken: String,
                    @Query("nid") mediaId: Int,
                    @Query("asset_id") drmAssetId: String,
                    @Query("device_type") deviceType: String,
                    @Query("anonymous") anonymous: String,
                    @Query("account_id") accountId: String,
                    @Query("device_id") deviceId: String,
                    @Query("drm") drm: String,
                    @Query("format") format: String): Single<Response<ResponseBody>>

    /**
     * The token header is nullable; Retrofit leaves out a header whose value is null, so an
     * anonymous request carries no X-gatling-token.
     */
    @GET
    fun getGeoBlock(@Url url: String,
                    @Query("api_key") apiKey: String,
                    @Header("X-gatling-token") xGatlingToken: String?): Single<ResponseBody>

    /**
     * The leading slash makes the path resolve from the host root of the base URL, replacing any
     * path the base URL has; a null token leaves gatling_token out of the query.
     */
    @GET("/auth/videoaccess")
    fun getAccessCheck(@Query("id") id: Int,
                       @Query("api_key") apiKey: String,
                       @Query("gatling_token") xGatlingToken: String?): Single<Response<ResponseBody>>

    /**
     * Plain GET with no api_key or token; the response body is returned unparsed.
     */
    @GET
    fun getMediaXml(@Url url: String): Single<ResponseBody>

    /**
     * Sends only api_key and the numeric id, without any gatling_token.
     */
    @GET
    fun getNextInSequenceRecommendations(@Url url: String,
                                         @Query("api_key") apiKey: String,
                                         @Query("id") id: Int): Single<ResponseBody>

    /**
     * The user is identified by the hashedUser value passed in, sent as the "user" query
     * parameter.
     */
    @GET
    fun getSeriesRecommendations(@Url url: String,
                                 @Query("api_key") apiKey: String,
                                 @Query("gatling_token") gatlingToken: String,
                                 @Query("user") hashedUser: String): Single<Response<ResponseBody>>
}
