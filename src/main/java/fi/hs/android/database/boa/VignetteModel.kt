/*
 * Vignette parsed from JSON, whose raw type string is mapped to a Vignette.Type.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Vignette

@JsonClass(generateAdapter = true)
data class VignetteModel(
        @Json(name = "type") val _type: String,
        override val title: String
) : Vignette {
    /**
     * Computed once at construction: the first Type whose typeNames contains _type, or UNKNOWN
     * when none does.
     */
    override val type: Vignette.Type = Vignette.Type.values().find { it.typeNames.contains(_type) }
            ?: Vignette.Type.UNKNOWN
}
