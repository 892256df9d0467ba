/*
 * Declares the Retrofit endpoints that read, track, finish, hide and delete history entries. Each
 * takes the Authorization token as a header and returns an RxJava Observable of HistoryResponse.
 */
package fi.pridarel.core.history

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HistoryApiV2 {

  /**
   * Retrofit omits the nullable finished and seriesId query parameters when they are null, and
   * type fills the path segment.
   */
  @GET("v2/{type}")
  fun getHistory(
      @Header("Authorization") authApiToken: String,
      @Path("type") type: String,
      @Query("consumerService") consumerService: String,
      @Query("id") id: String,
      @Query("finished") finished: Boolean?,
      @Query("offset") offset: Int,
      @Query("limit") limit: Int,
      @Query("seriesId") seriesId: Int?,
      @Query("sortBy") sortBy: String,
      @Query("showHidden") showHidden: Boolean
  ): Observable<HistoryResponse>

  /**
   * track, finish and hide share one shape: type and id go in the path, and consumerService,
   * position and seriesId go in the JSON body.
   */
  @POST("v2/{type}/{id}/track")
  fun track(
      @Header("Authorization") authApiToken: String,
      @Path("type") type: String,
      @Path("id") id: String,
      @Body requestBody: HistoryItemBody
  ): Observable<HistoryResponse>

  @POST("v2/{type}/{id}/finish")
  fun finish(
      @Header("Authorization") authApiToken: String,
      @Path("type") type: String,
      @Path("id") id: String,
      @Body requestBody: HistoryItemBody
  ): Observable<HistoryResponse>

  @POST("v2/{type}/{id}/hide")
  fun hide(
      @Header("Authorization") authApiToken: String,
      @Path("type") type: String,
      @Path("id") id: String,
      @Body requestBody: HistoryItemBody
  ): Observable<HistoryResponse>

  /**
   * Unlike the POST endpoints, delete sends id and consumerService as query parameters, not as
   * path segments.
   */
  @DELETE("v2/{type}")
  fun delete(
      @Header("Authorization") authApiToken: String,
      @Path("type") type: String,
      @Query("id") id: String,
      @Query("consumerService") consumerService: String
  ): Observable<HistoryResponse>

}
