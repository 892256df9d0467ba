/*
 * Turns a media XML response into an immutable MediaXml value and answers playback questions about
 * it. The parse method reads the Playerdata element with jsoup's XML parser. It stops early on
 * Error elements or a StreamPreview message, then collects ad, passthrough, playback, metadata and
 * DRM values from Clip and freewheel_ad_tags into the constructor. A ParsingException raised
 * during parsing is rethrown as it is; any other exception is wrapped in a new ParsingException.
 * The predicates read only type, mediaId, playlistUrl and drmCheckUrl, and each is offered as both
 * a function and a property sharing one logic.
 */
package fi.pridarel.core.gatling.data

import fi.pridarel.core.base.utils.ParsingException
import fi.pridarel.core.base.utils.StreamPreviewException
import fi.pridarel.core.base.utils.helpers.DateUtils
import java.io.Serializable
import org.jsoup.Jsoup
import org.jsoup.internal.StringUtil
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.jsoup.select.Elements

/**
 * Media XML returned by the media xml api.
 */
data class MediaXml(
    val mediaId: Int,
    val parentId: Int,
    val seriesId: Int,
    val programName: String,
    private val episodeName: String,
    val description: String,
    val duration: Int,
    val endCreditsSeconds: Int,
    val dimensions: String,
    val type: MediaType,
    private val googleCastSupported: Boolean,
    private val channel: Int,
    private val notification: String,
    private val adErrorText: String,
    val freeWheelServerUrl: String,
    val freeWheelNetworkId: Int,
    val freeWheelProfiles: HashMap<String, String>,
    val freeWheelVideoAsset: String,
    val freeWheelSponsoredIds: ArrayList<String>,
    val midrollTimings: List<Int>,
    val passthroughVariables: HashMap<String, String>,
    val geoblockCheckUrl: String,
    val imagePath: String,
    val playlistUrl: String,
    val drmCheckUrl: String,
    val drmAssetId: String,
    // Audio book and podcast fields
    val audioBookId: String = "",
    val podcastEpisodeId: String = "",
    val suplaPlusSamplePlaylist: List<Pair<String, Long>> = emptyList(), // audio sample
    val suplaPlusPlaylist: List<Pair<String, Long>> = emptyList(), // full stream
    private val chapterStartTimes: List<Long> = emptyList()
) : Serializable {
    /**
     * Describes the type of the media.
     * Xml value can be either "video_live", "video_episode", "video_clip",
     *                       "audio_webradio", "audio_podcast"
     */
    enum class MediaType(val xmlValue: String) {
        /**
         * Each constant's name equals its xmlValue, and toString returns xmlValue, so
         * parseMediaType can compare the raw XML text against toString().
         */
        audio_podcast("audio_podcast"),
        audio_webradio("audio_webradio"),
        video_live("video_live"),
        video_episode("video_episode"),
        video_clip("video_clip"),
        audio_book("audio_book"),
        podcast_episode("podcast_episode");

        override fun toString() = xmlValue
    }

    /**
     * DRM is inferred from a non-blank check URL alone; parse takes it from the DRM element's
     * check_url, so a missing DRM element gives "" and false.
     */
    fun isDrmProtected(): Boolean {
        return drmCheckUrl.isNotBlank()
    }

    /**
     * Only the two audio_ types count, so audio_book and podcast_episode return false here.
     */
    fun isAudio(): Boolean {
        return type == MediaType.audio_podcast || type == MediaType.audio_webradio
    }

    /**
     * Every non-audio type counts as HLS; an audio item counts only when its playlist URL contains
     * "m3u8", so a podcast URL ending in ".mp3" gives false.
     */
    fun isHls(): Boolean {
        return !isAudio() || playlistUrl.contains("m3u8")
    }

    /**
     * A mediaId of -1 is the marker NOT_FOUND carries, so this returns false for that constant.
     */
    fun isValidContent(): Boolean {
        return mediaId != -1
    }

    fun isLive(): Boolean {
        return type == MediaType.video_live || type == MediaType.audio_webradio
    }

    // The same checks in property form, as most callers read them.
    val isDrmProtected: Boolean @JvmName("isDrmProtectedProperty") get() = isDrmProtected()
    val isAudio: Boolean @JvmName("isAudioProperty") get() = isAudio()
    val isHls: Boolean @JvmName("isHlsProperty") get() = isHls()
    val isValidContent: Boolean @JvmName("isValidContentProperty") get() = isValidContent()
    val isLive: Boolean @JvmName("isLiveProperty") get() = isLive()
    /**
     * These function forms delegate to the properties below, the reverse of the pairs above.
     */
    @JvmName("isAudioBookFunction") fun isAudioBook() = isAudioBook
    @JvmName("isPodcastFunction") fun isPodcast() = isPodcast

    /**
     * Token auth is required for every type except audio_webradio and audio_book.
     */
    fun needsTokenAuth(): Boolean {
        return type != MediaType.audio_webradio && type != MediaType.audio_book
    }

    /**
     * Both the type and the exact mediaId Int.MIN_VALUE + 1 must match; an audio_book with any
     * other id is not treated as an audio book here.
     */
    val isAudioBook: Boolean
        get() = type == MediaType.audio_book && mediaId == Int.MIN_VALUE + 1

    /**
     * A sample is an audio book with no full playlist and at least one sample entry; if both lists
     * are filled, this is false.
     */
    val isAudioBookSample: Boolean
        get() = isAudioBook && suplaPlusPlaylist.isEmpty() && suplaPlusSamplePlaylist.isNotEmpty()

    /**
     * Uses the same id rule as isAudioBook, applied to podcast_episode.
     */
    val isPodcast: Boolean
        get() = type == MediaType.podcast_episode && mediaId == Int.MIN_VALUE + 1

    companion object {
        /**
         * Publicly constant for not found media.
         * Compared using mediaId == -1
         */
        val NOT_FOUND = MediaXml(-1, -1, -1, "", "", "", 5 * 100 * 10 * 10, 1, "", MediaType.video_clip, false, 12, "", "", "", 1, HashMap(), "", ArrayList(), ArrayList(), HashMap(), "", "", "", "", "")

        /**
         * Parse raw xml string, returned from web api call to MediaXml object.
         *
         * Jsoup metadata xPaths:
         *     <Metadata></Metadata> = clip.select("Metadata").first()
         *     <PlayBack></PlayBack> = clip.select("PlayBack").first()
         *
         * Note: Elvis operators are used because jsoup lookups may return null
         *
         * @param response
         * @return A media xml object for a specific media item.
         */
        @Throws(ParsingException::class, StreamPreviewException::class)
        fun parse(response: String): MediaXml {
            try {
                // If there is no Playerdata element, first() returns null and the next select
                // throws, which the catch below wraps in ParsingException.
                val playerdata = Jsoup.parse(response, "", Parser.xmlParser()).select("Playerdata").first()

                // Any Error element aborts parsing, and the texts of all Error elements, joined by
                // spaces, become the message.
                val errors = playerdata.select("Error")
                if (errors.size > 0) {
                    throw ParsingException(errors.text(), null)
                }

                // Check streampreview for streams with date to start
                playerdata.select("StreamPreview").first()?.let { preview ->
                    val streamStart = DateUtils.parseDateTime(preview.select("StreamStart").text())
                    // Either date can be null, given the ?. calls below, and a null date simply
                    // skips its check.
                    val streamEnd = DateUtils.parseDateTime(preview.select("StreamEnd").text())

                    // Show what is said by the messages
                    val notStartedYetMsg = preview.select("Messages NotStartedYet").text()
                    val streamIsOverMsg = preview.select("Messages AlreadyEnded").text()
                    val notAvailableYet = preview.select("Messages NotAvailableYet").text()

                    // Note: StringUtil used for null and whitespace check
                    when {
                        // Checks run in order and only the first match throws: a future start with
                        // a message, then a past end with a message, then any NotAvailableYet text
                        // regardless of dates. If all messages are blank, parsing continues.
                        streamStart?.isAfterNow == true && !StringUtil.isBlank(notStartedYetMsg) ->
                            throw StreamPreviewException(notStartedYetMsg)
                        streamEnd?.isBeforeNow == true && !StringUtil.isBlank(streamIsOverMsg) ->
                            throw StreamPreviewException(streamIsOverMsg)
                        notAvailableYet.isNotBlank() ->
                            throw StreamPreviewException(notAvailableYet)
                    }
                }

                // Clip, PlayBack and Metadata must exist: a missing one leaves first() null and
                // the next select throws. freewheel_ad_tags is optional and is read only through
                // ?.
                val clip = playerdata.select("Clip").first()

                val playback = clip.select("PlayBack").first()
                val metadata = clip.select("Metadata").first()
                val freewheelMetadata = playerdata.select("freewheel_ad_tags").first()

                val adErrorText = playback.select("AdErrorText").text()

                val freeWheelServerUrl = freewheelMetadata?.select("server_url")?.text() ?: ""
                // The "0" fallback applies only when freewheel_ad_tags itself is missing;
                // otherwise the network_id text must parse as an Int, or the whole parse fails.
                val freeWheelNetworkId = (freewheelMetadata?.select("network_id")?.text()
                    ?: "0").toInt()
                val freeWheelProfiles = HashMap<String, String>()
                val freeWheelVideoAssetCustomId = freewheelMetadata?.select("video_asset_custom_id")?.text() ?: ""
                val freeWheelSponsored = ArrayList<String>()

                // Keeps only children of the first profiles element whose tag name contains
                // "android", keyed by tag name; for example, <android_phone>p1</android_phone>
                // gives "android_phone" to "p1".
                freewheelMetadata?.select("profiles")?.first()?.children()?.forEach { profile ->
                    val tagName = profile.tagName()
                    if (tagName.contains("android")) {
                        freeWheelProfiles[tagName] = profile.text()
                    }
                }

                val sponsoredIds = freewheelMetadata?.select("sponsored_ids")?.text() ?: ""
                // "a, ,b," splits to a, space, b and an empty string. dropLastWhile removes the
                // trailing empty entry and the blank one is skipped, leaving [a, b]. Entries are
                // not trimmed, so " b" would keep its space.
                sponsoredIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                    if (!StringUtil.isBlank(it))
                        freeWheelSponsored.add(it)
                }

                val passthroughVariables = HashMap<String, String>()
                clip.select("PassthroughVariables variable").forEach {
                    val name = it.attr("name")
                    val value = it.attr("value")

                    // When a variable name repeats, the last value wins.
                    passthroughVariables[name] = value
                }

                // MediaId
                val mediaId = passthroughVariables["nid"]!!.toInt()
                // nid, parent_id, series_id and channel must all be present, or !! throws and the
                // parse fails. Only parent_id and series_id fall back to -1, and only when their
                // value is not numeric.
                val parentId = try {
                    passthroughVariables["parent_id"]!!.toInt()
                } catch (nfe: NumberFormatException) {
                    -1
                }
                val seriesId = try {
                    passthroughVariables["series_id"]!!.toInt()
                } catch (nfe: NumberFormatException) {
                    -1
                }

                // Media type text outside the branches of parseMediaType fails the whole parse.
                val mediaType = parseMediaType(playback.select("MediaType").text())

                // Prefixed with "0" so that an empty duration parses as 0
                val duration = ("0" + playback.select("Duration").text()).toInt()

                val programName = metadata.select("ProgramName").text()
                val episodeName = metadata.select("EpisodeName").text()
                val description = metadata.select("Description").text()
                val channel = passthroughVariables["channel"]!!.toInt()

                val androidStreamUrls = playback.select("Media StreamURLs Android").text()
                val audioStreamUrls = playback.select("Media StreamURLs Audio").text()
                val audioSourceFile = playback.select("Media AudioSourceFile").text()
                // The first non-blank source wins: Android stream URLs, then Audio stream URLs,
                // then AudioSourceFile, which may itself be empty.
                val url = when {
                    androidStreamUrls.isNotBlank() -> androidStreamUrls
                    audioStreamUrls.isNotBlank() -> audioStreamUrls
                    else -> audioSourceFile
                }

                val adBreaks = playback.select("Breaks")
                // All Breaks elements are flattened into one list of seconds in document order.
                val midrollTimings = parseBreaks(adBreaks)
                val geoblocks = playback.select("Geoblock")
                val geoblock = geoblocks.text().trim()
                // Only a trimmed Geoblock text of exactly "1" enables the check URL. Elements.attr
                // takes the value from the first matched element that has the attribute.
                val geoblockUrl = if (geoblock == "1") {
                    geoblocks.attr("check_url")
                } else {
                    ""
                }

                // Uses the same "0" prefix as duration: empty text gives 0, and "15" becomes
                // "015", which parses to 15.
                val endCreditsSeconds = ("0" + (playback.select("EndCreditsSeconds").text().trim())).toInt()

                // Only the first Notification is used; Elements.text() would join them all.
                val notification = playback.select("Notification").first()?.text() ?: ""

                // DRM
                val drm = playback.select("DRM").first()
                // A missing DRM element gives empty strings, as does an element without the
                // attribute, since attr returns "" for absent attributes.
                val drmCheckUrl = drm?.attr("check_url") ?: ""
                val drmAssetId = drm?.attr("asset_id") ?: ""

                // DRM protected content can be cast unless it is live
                val googleCastSupportedHLS = if (drmCheckUrl.isNotBlank()) {
                    // With DRM, casting depends only on the item not being video_live; without
                    // DRM, it needs a Cast stream URL element with text.
                    mediaType != MediaType.video_live
                } else {
                    playback.select("Media StreamURLs Cast").hasText()
                }

                val imagePath = playback.select("Media Images Image").first()?.attr("url") ?: ""

                // Parsed values leave dimensions at "0x0" and the audio book and podcast fields at
                // their empty defaults.
                return MediaXml(
                    mediaId,
                    parentId,
                    seriesId,
                    programName,
                    episodeName,
                    description,
                    duration,
                    endCreditsSeconds,
                    "0x0",
                    mediaType,
                    googleCastSupportedHLS,
                    channel,
                    notification,
                    adErrorText,
                    freeWheelServerUrl,
                    freeWheelNetworkId,
                    freeWheelProfiles,
                    freeWheelVideoAssetCustomId,
                    freeWheelSponsored,
                    midrollTimings,
                    passthroughVariables,
                    geoblockUrl,
                    imagePath,
                    url,
                    drmCheckUrl,
                    drmAssetId)

            } catch (error: Exception) {
                // if error already initialized throw it, something like streampreview
                if (error is ParsingException) {
                    throw error
                } else {
                    throw ParsingException("Could not parse mediaxml", error)
                }
            }
        }

        /**
         * Parses breaks to list of integers
         *
         * @param breaks
         * @return List of ints which define breaks in seconds
         */
        fun parseBreaks(breaks: Elements): List<Int> {
            // Each Breaks element may hold a comma-separated list. Values are trimmed and those
            // failing toInt are skipped, so "10, x, 20," yields [10, 20].
            val list = mutableListOf<Int>()
            for (el in breaks) {
                val text = el.text()
                val timings = text.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                for (timing in timings) {
                    try {
                        list.add(timing.trim().toInt())
                    } catch (_: Exception) {
                        // Entries that are not numbers are ignored
                    }
                }
            }
            return list
        }

        /**
         * Parse mediatype from string
         *
         * @param status
         * @return media type
         * @throws ParsingException
         */
        @Throws(ParsingException::class)
        fun parseMediaType(status: String): MediaType {
            // Matching is exact and case sensitive against the five listed values; any other text,
            // including an empty string, throws.
            return when (status) {
                MediaType.video_clip.toString() -> MediaType.video_clip
                MediaType.video_live.toString() -> MediaType.video_live
                MediaType.audio_podcast.toString() -> MediaType.audio_podcast
                MediaType.video_episode.toString() -> MediaType.video_episode
                MediaType.audio_webradio.toString() -> MediaType.audio_webradio
                else -> throw ParsingException("Could not parse media type: $status", null)
            }
        }
    }
}
