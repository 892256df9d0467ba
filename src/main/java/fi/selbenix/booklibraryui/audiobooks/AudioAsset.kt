/*
 * Gson-mapped description of one audio asset, with its key identifiers, URL, duration and byte
 * length. The asset counts as DRM-protected exactly when its audio key id is present.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.Guid

import java.net.URL

data class AudioAsset(
  @SerializedName("asset_id") val assetId: Guid,
  @SerializedName("key_ids") val keyIds: KeyIdentifiers,
  @SerializedName("url") val url: URL,
  @SerializedName("duration") val duration: Int,
  @SerializedName("length") val byteLength: Long,
) {
  val audioKeyId: String?
    get() {
      return keyIds.audio
    }

  val hasDrm: Boolean
    get() {
      return audioKeyId != null
    }
}
