package fi.hs.android.common.api.providers

interface BuildConfigProvider {
    /**
     * The build type of the app; debug builds let the user pick a backend and fetch remote config
     * more often.
     */
    enum class BuildType(val debug: Boolean) {
        DEBUG(true),
        CI(true),
        PROTO(true),
        RC(false),
        RELEASE(false),
        UNKNOWN(false),
    }

    val buildType: BuildType
    val googleAppId: String
    val appCenterAppId: String
}
