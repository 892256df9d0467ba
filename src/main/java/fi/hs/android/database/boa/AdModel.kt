/*
 * An ad record with an id that overrides Ad's position, target and sizes; Moshi generates its
 * adapter.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Ad

@JsonClass(generateAdapter = true)
data class AdModel(
    val id: Long,
    override val position: String,
    override val target: String,
    override val sizes: List<SizeModel>
) : Ad(), LaneItemRaw
