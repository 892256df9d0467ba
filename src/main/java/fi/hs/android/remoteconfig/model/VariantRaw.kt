/*
 * Pairs a variant name with an integer share, read by VariantRawJsonAdapter.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VariantRaw(
  val name: String,
  val share: Int,
)
