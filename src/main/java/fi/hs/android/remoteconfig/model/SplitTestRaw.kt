/*
 * Holds a split test as parsed from JSON; only variants must be present.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SplitTestRaw(
  val name: String?,
  val randomIndex: Int?,
  val variants: List<VariantRaw>
)
