/*
 * Builds the ad request parameters for one media item from its ad metadata, the environment
 * options and the user role. Every field is assigned once in init, so later reassignments of the
 * options' properties do not reach an existing profile.
 */
package fi.pridarel.core.player

import fi.pridarel.core.gatling.data.MediaXml

class AdProfile(
    private val mediaXml: MediaXml,
    pridarelEnvOptions: PridarelEnvOptions,
    userRole: String) {

    val freewheelProfile: String?
    val freewheelVideoAsset: String
    val freewheelServerUrl: String
    val freewheelContentDuration: Int
    val adTargetingEnabled: Boolean
    val targetingAndroidAdId: String
    val kruxSegments: Array<String>
    val saId: String
    private val siteData: String
    private val userData: String
    private val platformData: String
    val siteSection: String

    fun getFreewheelPlatformData(options: PridarelEnvOptions): String {
        // TV is checked before tablet, so a device reporting both is treated as TV.
        return when {
            options.isTV -> "Big_Screen_Android_TV"
            options.isTablet -> "Android_Tablet"
            else -> "Android_Phone"
        }
    }

    fun getFreewheelUserData(userRole: String): String {
        return if (userRole.isNullOrBlank()) {
            "Non_Logged_In_User"
        } else {
            userRole
        }
    }

    fun getFreewheelProfileKey(isTV: Boolean) = if (isTV) "video_androidtv" else "video_android"

    init {
        // The profile is looked up by a device-specific key and is null when the media has no
        // entry for that key.
        freewheelProfile = mediaXml.freeWheelProfiles[getFreewheelProfileKey(pridarelEnvOptions.isTV)]
        freewheelVideoAsset = mediaXml.freeWheelVideoAsset
        freewheelServerUrl = "https://${mediaXml.freeWheelServerUrl}"
        freewheelContentDuration = mediaXml.duration

        // TV devices use the device-level targeting flag, while phones and tablets use the SPAD
        // consent.
        adTargetingEnabled = if (pridarelEnvOptions.isTV)
            pridarelEnvOptions.isDeviceAdTargetingEnabled
        else
            pridarelEnvOptions.consentSPAD

        targetingAndroidAdId = pridarelEnvOptions.androidAdId

        kruxSegments = pridarelEnvOptions.kruxSegments

        saId = pridarelEnvOptions.fenravoAdId

        siteData = pridarelEnvOptions.fwSite
        userData = getFreewheelUserData(userRole)
        platformData = getFreewheelPlatformData(pridarelEnvOptions)
        // Assigned last because it joins the three parts set just above. For example, fwSite site
        // on a phone with an empty role gives site_Android_Phone_Non_Logged_In_User.
        siteSection = "${siteData}_${platformData}_$userData"
    }
}
