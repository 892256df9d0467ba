/*
 * Width and height, both required Ints without defaults, parsed by SizeModelJsonAdapter.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.common.Size

@JsonClass(generateAdapter = true)
data class SizeModel(
    override val width: Int,
    override val height: Int,
) : Size
