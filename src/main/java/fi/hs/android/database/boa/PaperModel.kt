/*
 * A paper whose four string properties are all required and non-null when Moshi parses it.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Paper

@JsonClass(generateAdapter = true)
data class PaperModel(
    override val title: String,
    override val url: String,
    override val collection: String,
    override val productTag: String,
) : Paper
