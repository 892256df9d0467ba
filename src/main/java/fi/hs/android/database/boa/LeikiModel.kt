/*
 * Holds an article's keyword lists under the Leiki interface; each list defaults to empty and
 * articleId to null, so keys missing from the JSON still yield a model.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Leiki

@JsonClass(generateAdapter = true)
data class LeikiModel(
        val articleId: String? = null,
        override val kwLoc: List<String> = emptyList(),
        override val kwComp: List<String> = emptyList(),
        override val kwInd: List<String> = emptyList(),
        override val kwCont: List<String> = emptyList(),
        override val kwIab2: List<String> = emptyList(),
        override val brandsf: List<String> = emptyList()
) : Leiki
