package fi.hs.android.edition

/**
 * Where the reader is in an edition: a section (by lane id), an ad (by its position), or nowhere
 * yet.
 */
sealed class PositionMarker

/**
 * The kind of a stored position; its ordinal is what the saved state holds.
 */
enum class PositionType {
    SECTION,
    AD,
}

/**
 * An ad page, known by its position string.
 */
data class AdPosition(val position: String) : PositionMarker()

/**
 * No position yet: the edition opens at its first part.
 */
object ZeroPosition : PositionMarker()
