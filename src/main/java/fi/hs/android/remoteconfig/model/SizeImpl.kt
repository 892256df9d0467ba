package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.common.Size

/**
 * One ad size of an ad config, e.g. {"width": 300, "height": 250}.
 */
@JsonClass(generateAdapter = true)
data class SizeImpl(
    override val width: Int,
    override val height: Int
) : Size
