/*
 * Declares Retrofit GET endpoints for page components, navigation menus, a components call with a
 * fixed page_id, and the app version policy, each returning the raw body as a Single for the
 * caller to parse.
 */
package fi.pridarel.core.gatling.v2

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface StructureApi {
    @GET("components/v2/")
    fun getComponents(@Query("clients") client: String,
                      @Query("page_id") pageId: Int,
                      @Query("finalize_urls_env") finalizeUrls: String
    ): Single<ResponseBody>


    @GET("navigation/")
    fun getMenuItems(@Query("clients") client: String, @Query("menu_name") menuName: String): Single<ResponseBody>

    /**
     * page_id is fixed in the path, so only clients is supplied by the caller.
     */
    @GET("components/v2/?page_id=16000")
    fun forceLogin(@Query("clients") client: String): Single<ResponseBody>

    @GET("apps/v1/")
    fun getAppVersionPolicy(@Query("clients") client: String): Single<ResponseBody>
}
