/*
 * Holds one audio track mapped from JSON keys by Gson. Every field is nullable, because any key
 * may be missing, and the playable asset is reached through its packages.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

import fi.selbenix.booklibraryui.audiobooks.AudioAsset
import fi.selbenix.booklibraryui.audiobooks.Packages
import fi.selbenix.common.Guid

import java.net.URL

data class AudioItem(
    @SerializedName("title") val title: String?,
    @SerializedName("artist") val artist: String?,
    @SerializedName("length") val length: Long?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("guid") val guid: Guid?,
    @SerializedName("url") val url: URL?,
    @SerializedName("composed_by") val composedBy: String?,
    @SerializedName("lyrics_by") val lyricsBy: String?,
    @SerializedName("arranged_by") val arrangedBy: String?,
    @SerializedName("pkgs") val packages: Packages?,
) {
    /**
     * Null when packages is missing. Otherwise it is whatever asset the packages object exposes.
     */
    val audioAsset: AudioAsset?
        get() = packages?.asset
}
