/*
 * Fetches metadata for a list of track GUIDs with one authenticated POST to a fixed URL. Track
 * GUIDs go out as a JSON body, and the response tracks come back as AudioItems ordered like the
 * request.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.feed.AudioItem
import fi.selbenix.common.Guid
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import java.net.URL

class TrackMetadataNetworking(
    private val url: URL,
    private val downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    tokenProvider: TokenProvider,
    private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
    private val gson: Gson
) {

    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    fun trackMetadata(trackGuids: List<Guid>): Single<List<AudioItem>> =
        tokenProviderDownload.performToSingle({
            downloadFactory.downloadToMemory(url).apply {
                requestMethod = URLDownload.RequestMethod.POST
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)
                // The body is serialized inside the lambda, so each request it builds carries its
                // own copy of the GUID list.
                val json = gson.toJson(TrackMetadataBody(trackGuids = trackGuids))
                bytesToUpload = json.toByteArray()
            }
        }, tokenProviderRequestTrigger).map {
            val response: TrackMetadataResponse = gson.fromJson(it.responseAsUTF8String, TrackMetadataResponse::class.java)
            // Order the audio items by the requested GUIDs and drop those that are missing
            val orderedAudioItems = arrayListOf<AudioItem>()
            // For request [A, B, C] and response tracks [C, A], the result is [A, C]. A GUID
            // repeated in the request yields the item twice. If the response repeats a GUID, only
            // its first track is used. Each GUID scans the whole track list.
            trackGuids.forEach { guid ->
                response.tracks.firstOrNull { guid == it.guid }?.let { orderedAudioItems += it }
            }
            return@map orderedAudioItems
        }
}
