package fi.hs.android.common.api.location

/**
 * A place by name and coordinates, e.g. a weather city.
 */
interface NamedLocation {
    val name: String
    val latitude: Double
    val longitude: Double
}
