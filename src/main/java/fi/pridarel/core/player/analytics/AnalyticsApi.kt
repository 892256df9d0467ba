package fi.pridarel.core.player.analytics

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The player's analytics backend: the two logging specifications (JSON) and the tracking URLs the
 * player fires as plain GET requests. Paths are relative to the analytics base URL.
 */
interface AnalyticsApi {
    @GET("logger_ini.json")
    fun getLoggerIni(): Single<ResponseBody>

    @GET("target_ini.json")
    fun getTargetIni(): Single<ResponseBody>

    @GET
    fun makeAnalyticsRequest(@Url url: String): Single<ResponseBody>
}
