package fi.hs.android.common.api

/**
 * Glimr location tags of the user.
 */
interface GlimrHelper {
    enum class TrackingStatus {
        DISABLED,
        NO_LOCATION,
        WITH_LOCATION,
    }

    val tags: Map<String, List<String>>
    val cityCode: String?
    val countyCode: String?

    fun init()
}
