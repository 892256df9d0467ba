/*
 * Moshi model for an IFrame: src is required, while width and height may be null.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.IFrame

@JsonClass(generateAdapter = true)
data class IFrameModel(
    override val src: String,
    override val width: Int?,
    override val height: Int?
) : IFrame
