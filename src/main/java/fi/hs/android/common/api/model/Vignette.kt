package fi.hs.android.common.api.model

/**
 * A label over a teaser title.
 */
interface Vignette {
    enum class Type(vararg val typeNames: String) {
        UNKNOWN,
    }

    val title: String
    val type: Type
}
