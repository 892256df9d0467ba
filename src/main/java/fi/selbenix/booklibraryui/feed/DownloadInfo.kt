/*
 * Describes one downloadable item as Gson maps it, with file and cover URLs, optional key and iv
 * strings, and the audio and kind values it supplies to AudioInfo.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName
import java.net.URL

data class DownloadInfo(
    @SerializedName("url")
    val url: URL,
    @SerializedName("cover_url")
    val coverUrl: URL,
    @SerializedName("audio_cover_url")
    private val _audioCoverUrl: URL?,
    @SerializedName("author")
    val author: String?,
    @SerializedName("artist")
    val artist: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("key")
    val key: String?,
    @SerializedName("iv")
    val iv: String?,
    @SerializedName("audio")
    override val audio: AudioItems?,
    @SerializedName("kind")
    override val kindString: String?,
) : AudioInfo {
    /**
     * Falls back to coverUrl when no audio cover was sent.
     */
    val audioCoverUrl
        get() = _audioCoverUrl ?: coverUrl
}
