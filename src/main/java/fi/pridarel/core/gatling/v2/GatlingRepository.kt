/*
 * Fetches media metadata from the Gatling backend and derives geoblock, access, recommendation,
 * playlist-token and DRM-token results from it as RxJava Observables. Most calls start from a
 * MediaXml obtained through getMediaXml, whose URLs and ids feed the later requests. For playlist
 * and DRM tokens, wrapResponseIntoReAuthWrapperObservable turns a 403 into
 * AuthenticationFailedException, and reAuthWrapperRetrofit then asks ReAuthenticationProvider for
 * a full re-authentication and re-runs the same request lambda once if the new state is
 * Authenticated. Apart from getMediaXml, each Observable-returning call ends in a fallback value
 * instead of an error.
 */
package fi.pridarel.core.gatling.v2

import fi.pridarel.core.authentication.AuthenticationState
import fi.pridarel.core.authentication.ReAuthenticationProvider
import fi.pridarel.core.authentication.ReauthenticationOptions
import fi.pridarel.core.base.utils.BackendProfile
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.data.DrmToken
import fi.pridarel.core.gatling.data.GeoBlock
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.data.Recommendations
import fi.pridarel.core.gatling.data.StreamToken
import fi.pridarel.core.gatling.data.VideoAuthAccessResult
import fi.pridarel.core.player.PridarelEnvOptions
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

open class GatlingRepository
constructor(
        val account: AuthenticationState,
        val gatlingApi: GatlingApi,
        val pridarelEnvOptions: PridarelEnvOptions,
        val backendProfile: BackendProfile,
        val reAuthenticationProvider: ReAuthenticationProvider,
        service: String
) {
    // Read once when the repository is built; the recommendation, playlist and DRM requests use
    // this copy.
    val apiKey = pridarelEnvOptions.gatlingApiKey


    // The base URL is joined without a separator, so gatlingApiUrl is expected to end with a
    // slash; for id 42 the query is v=3&id=42.
    open fun mediaXmlUrl(id: Int) = "${backendProfile.gatlingApiUrl}media-xml-cache?v=3&id=$id"


    open fun getMediaXml(id: Int): Observable<MediaXml> =
            getMediaXml(mediaXmlUrl(id))

    // The whole body is read into a string for MediaXml.parse, and network or parse errors reach
    // the subscriber unhandled.
    open fun getMediaXml(url: String): Observable<MediaXml> =
            gatlingApi.getMediaXml(url).map {
                MediaXml.parse(it.string())
            }.toObservable()


    // A blank geoblockCheckUrl skips the request and reports NOT_BLOCKED, and any request or parse
    // failure also yields NOT_BLOCKED.
    open fun geoblock(mediaXml: MediaXml): Observable<GeoBlock> {
        return if (mediaXml.geoblockCheckUrl.isBlank()) {
            Observable.just(GeoBlock.NOT_BLOCKED)
        } else {
            // The Gatling token is passed only when the account holds a non-empty one; otherwise
            // null goes in its place.
            gatlingApi.getGeoBlock(
                    url = mediaXml.geoblockCheckUrl,
                    apiKey = pridarelEnvOptions.gatlingApiKey,
                    xGatlingToken = if (account.getGatlingTokenSynchronous().isEmpty) null else account.getGatlingTokenSynchronous().value
            ).toObservable()
            .map { GeoBlock.parse(it.string()) }
            .onErrorReturn { GeoBlock.NOT_BLOCKED }

        }
    }

    // Non-2xx codes other than 403 become Error with the code, so a 500 gives Error("500"), and a
    // thrown failure gives Error with the exception's class name.
    open fun getAccessCheck(mediaXml: MediaXml): Observable<VideoAuthAccessResult> = reAuthWrapperRetrofit {
        gatlingApi.getAccessCheck(
                id = mediaXml.mediaId,
                apiKey = pridarelEnvOptions.gatlingApiKey,
                xGatlingToken = if (account.getGatlingTokenSynchronous().isEmpty) null else account.getGatlingTokenSynchronous().value
        ).toObservable().switchMap { response ->
            when {
                // 403 is tested on its own because it is also unsuccessful and would otherwise
                // fall into the generic Error branch.
                response.code() == 403 -> Observable.just(VideoAuthAccessResult.Failed)
                response.isSuccessful -> Observable.just(VideoAuthAccessResult.Success)
                else -> Observable.just(VideoAuthAccessResult.Error(response.code().toString()))
            }
        }.onErrorResumeNext { error: Throwable ->
            Observable.just(VideoAuthAccessResult.Error(error.javaClass.simpleName))
        }
    }



    // Sent without a Gatling token, and any failure, parsing included, gives
    // Recommendations.EMPTY.
    open fun getNextInSequenceRecommendations(id: Int): Observable<Recommendations> {
        val url = "${backendProfile.gatlingApiUrl}recommend"
        return gatlingApi.getNextInSequenceRecommendations(
                url = url,
                apiKey = apiKey,
                id = id
        ).map { Recommendations.parseResponse(it.string()) }
                .onErrorReturn { Recommendations.EMPTY }
                .toObservable()
    }

    // The fallback StreamToken("", false) is given for an error status, and for a 403 only after
    // the wrapper's single re-authentication retry has also failed.
    open fun getPlaylistToken(mediaXml: MediaXml): Observable<StreamToken> = reAuthWrapperRetrofit {
        val url = "${backendProfile.gatlingApiUrl}auth/access/v2"

        // The token value is passed even when it is empty. A 200 with a missing or empty body
        // still yields StreamToken("", true), which differs from the fallback by its flag.
        gatlingApi.getPlaylistToken(
                url = url,
                apiKey = apiKey,
                gatlingToken = account.getGatlingTokenSynchronous().value,
                playlistUrl = mediaXml.playlistUrl
        )
                .toObservable()
                .switchMap { response -> wrapResponseIntoReAuthWrapperObservable(response) { StreamToken(it, true) } }
    }.onErrorReturn { StreamToken("", false) }

    // For an empty Gatling token, anonymous is "true" and accountId is the DRM device id;
    // otherwise accountId is getShogunIdSynchronous(), or "" when that is null. Remaining errors,
    // including a DrmToken.parse failure, become BAD_DRM_TOKEN.
    open fun getDrmToken(metadata: MediaXml): Observable<DrmToken> = reAuthWrapperRetrofit {
        val url = metadata.drmCheckUrl
        gatlingApi.getDRMToken(
                url = url,
                apiKey = apiKey,
                gatlingToken = account.getGatlingTokenSynchronous().value,
                mediaId = metadata.mediaId,
                drmAssetId = metadata.drmAssetId,
                deviceType = if (pridarelEnvOptions.isTablet) "TABLET" else "MOBILE",
                anonymous = account.getGatlingTokenSynchronous().isEmpty.toString(),
                accountId = if (account.getGatlingTokenSynchronous().isEmpty)
                    pridarelEnvOptions.deviceIDForDRM
                else
                    account.getShogunIdSynchronous() ?: "",
                deviceId = pridarelEnvOptions.deviceIDForDRM,
                drm = "CENC",
                format = "DASH"
        ).toObservable().switchMap { response -> wrapResponseIntoReAuthWrapperObservable(response) { s -> DrmToken.parse(s) }
        }
    }.onErrorReturn { DrmToken.BAD_DRM_TOKEN }

    // A 403 response is turned into an AuthenticationFailedException so that the caller can re-authenticate
    fun <T> wrapResponseIntoReAuthWrapperObservable(response: Response<ResponseBody>, success: (String) -> T): Observable<T> {
        return when {
            response.code() == 403 -> {
                Observable.error(AuthenticationFailedException())
            }
            // Other error codes are passed on as errors, so callers fall back to their invalid token
            !response.isSuccessful -> {
                Observable.error(HttpException(response))
            }
            else -> {
                // A missing body becomes "".
                Observable.just(success(response.body()?.string() ?: ""))
            }
        }
    }

    // request is invoked here and again only from reAuthAndRetryBuildRequestRetrofit, so it must
    // build a new request each time. Only AuthenticationFailedException leads to
    // re-authentication, other errors are re-emitted, and the try/catch turns an exception thrown
    // while request() builds the chain into an error Observable.
    fun <T> reAuthWrapperRetrofit(request: () -> Observable<T>): Observable<T> {
        return try {
            request()
                    .onErrorResumeNext { e: Throwable ->
                        DevLog.e(TAG(), "reAuthWrapper error happened")
                        if (e is AuthenticationFailedException) {
                            DevLog.e(TAG(), "reAuthWrapper doing reauthentication")
                            reAuthAndRetryBuildRequestRetrofit(request, e)
                        } else {
                            DevLog.e(TAG(), "reAuthWrapper passing error")
                            Observable.error(e)
                        }
                    }
        } catch (ex: Throwable) {
            Observable.error(ex)
        }
    }

    // Subscribes to a newly built request only when the re-authentication result is Authenticated,
    // otherwise re-emits ex. The retry is not wrapped again, so a second 403 comes out as
    // AuthenticationFailedException.
    fun <T> reAuthAndRetryBuildRequestRetrofit(request: () -> Observable<T>, ex: Throwable): Observable<T> =
            reAuthenticationProvider.reAuthenticate(ReauthenticationOptions.FullReauthentication)
                    .toObservable()
                    .switchMap { result ->
                        when (result.newAuthenticationStatus) {
                            is AuthenticationState.Authenticated -> request()
                            else -> Observable.error(ex)
                        }
                    }

}
