/*
 * Calls the reading position server: each method builds a JSON request relative to the base URL,
 * sends it through TokenProviderDownload with the reading-position trigger, and turns the UTF-8
 * answer into its callback value. Failed requests and unparseable answers reach the callbacks as
 * null or false.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import com.google.gson.JsonParseException
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import java.net.URL

/**
 * The reading position server, under the appconfig's readingPositionSyncUrl:
 * POST register gives {"userKey","deviceKey"}; GET positions?userKey= gives the ServerState JSON;
 * POST positions takes {"positions":[UploadablePosition]}.
 */
class PositionSyncNetworking(
    private var url: URL,
    private val downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    private val gson: Gson,
    tokenProvider: TokenProvider
) {
    /**
     * Both fields are nullable because Gson leaves a key that is missing from the answer as null.
     */
    private data class Registration(val userKey: String?, val deviceKey: String?)
    private data class Upload(val positions: List<UploadablePosition>)

    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)
    private val trigger = TokenProvider.TokenRequestTrigger.READING_POSITION_OPERATION

    fun clearUserState() {
        // Only writes a debug log; this class keeps no user keys.
        Log.debug { "Position sync user state cleared" }
    }

    fun register(completion: (Pair<String, String>?) -> Unit) {
        // POST with an empty body; both keys must be present, so an empty body, bad JSON or an
        // answer with only one key completes with null.
        request("register", URLDownload.RequestMethod.POST, ByteArray(0)).subscribeBy(
            onSuccess = { body ->
                val registration = try { gson.fromJson(body, Registration::class.java) } catch (e: JsonParseException) { null }
                val userKey = registration?.userKey
                val deviceKey = registration?.deviceKey
                completion(if (userKey != null && deviceKey != null) userKey to deviceKey else null)
            },
            onError = { completion(null) }
        )
    }

    fun read(userKey: String, completion: (ServerState?) -> Unit) {
        request("positions?userKey=$userKey", URLDownload.RequestMethod.GET, null).subscribeBy(
            onSuccess = { completion(try { gson.fromJson(it, ServerState::class.java) } catch (e: JsonParseException) { null }) },
            onError = { completion(null) }
        )
    }

    fun upload(positions: List<UploadablePosition>, completion: (Boolean) -> Unit) {
        // The response body is ignored: true means only that the request finished without error.
        request("positions", URLDownload.RequestMethod.POST, gson.toJson(Upload(positions)).toByteArray()).subscribeBy(
            onSuccess = { completion(true) },
            onError = { completion(false) }
        )
    }

    /**
     * A missing response body maps to an empty string, which Gson reads as null, so the callers
     * above get null results.
     */
    private fun request(path: String, method: URLDownload.RequestMethod, body: ByteArray?) =
        tokenProviderDownload.performToSingle({
            // URL(url, path) resolves path relative to the base, so the base's path must end in a
            // slash for path to be appended instead of replacing its last segment.
            downloadFactory.downloadToMemory(URL(url, path)).apply {
                requestMethod = method
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)
                body?.let { bytesToUpload = it }
            }
        }, trigger).map { it.responseAsUTF8String ?: "" }
}
