package fi.pridarel.core.player.analytics

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Fires the analytics (tracking) URLs of the player as plain GET requests.
 */
interface AnalyticsApi {
    @GET
    fun makeAnalyticsRequest(@Url url: String): Single<ResponseBody>
}
