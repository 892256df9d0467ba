/*
 * Holds the device, application, consent and ad-targeting settings that the player environment and
 * ad profiles read. Device and package facts are resolved from the Context once, in declaration
 * order, while the base constructor runs. Subclasses supply the service-specific values. The var
 * fields start from stored preferences or defaults and may be reassigned later.
 */
package fi.pridarel.core.player

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import fi.pridarel.core.base.utils.helpers.PreferenceFlagManager
import fi.pridarel.core.player.analytics.SchemaOverrideClient
import java.util.UUID

abstract class PridarelEnvOptions(context: Context) {
    val packageName = getApplicationPackage(context)
    val applicationVersion = getApplicationVersion(context)
    val isTV = isAndroidTv(context)
    /**
     * isTablet is abstract yet called from this constructor, before any subclass property is
     * initialized, so an override must rely only on the context passed in.
     */
    val isTablet = isTablet(context)
    val deviceIDForDRM = getDeviceUUIDForDRM(context)
    val applicationName = getApplicationName(context)
    abstract val gatlingApiKey: String
    abstract val service: String
    abstract val nsSite: String
    abstract val fwSite: String
    abstract val pushNotificationsEnabled: Boolean
    abstract val gaid: String
    var androidAdId: String = "unknown"
    var isDeviceAdTargetingEnabled: Boolean = false
    var isOdcTargetingEnabled: Boolean = false
    /**
     * Defaults to the DRM device id, which comes earlier in declaration order and is therefore
     * already set here.
     */
    var gacid: String = deviceIDForDRM
    /**
     * For example, an application named Demo running on a TV gives AndroidTV Demo.
     */
    val playerName get() = "${if (isTV) "AndroidTV" else "Android"} $applicationName"
    val platformType: String get() = if (isTV) "TV Device" else if (isTablet) "Tablet" else "Mobile Phone"
    abstract val loggerIniClient: SchemaOverrideClient
    abstract val videoCompatibilityForceDRMLevel3: Boolean
    /**
     * Consents are read once at construction. Later preference changes reach this object only if
     * these fields are reassigned.
     */
    var consentSPAD = PreferenceFlagManager.getSPADConsent(context)
    var consentSPPD = PreferenceFlagManager.getSPPDConsent(context)
    var consentSPCX = PreferenceFlagManager.getSPCXConsent(context)
    var consentSPAM = PreferenceFlagManager.getSPAMConsent(context)
    var consentSPMA = PreferenceFlagManager.getSPMAConsent(context)
    var consentPurpose1 = PreferenceFlagManager.getPurpose1Consent(context)
    var kruxSegments: Array<String> = emptyArray()
    var fenravoAdId: String = ""
    abstract fun isTablet(context: Context): Boolean

    companion object {
        fun isAndroidTv(context: Context): Boolean {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }
    }

    fun getApplicationVersion(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            // A missing own package is treated as unrecoverable and becomes an unchecked exception
            // that aborts construction.
            throw RuntimeException("Failed to find package")
        }
    }

    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label is not a resource, so the plain non-localized label is
        // used.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }

    fun getDeviceUUIDForDRM(context: Context): String {
        // The id is generated once and stored through PreferenceFlagManager, so later
        // constructions reuse it. Only a blank or missing stored value leads to a new random UUID.
        var deviceId = PreferenceFlagManager.getDeviceIdForDRM(context)
        if (!deviceId.isNullOrBlank()) return deviceId
        deviceId = UUID.randomUUID().toString()
        PreferenceFlagManager.setDeviceIdForDRM(context, deviceId)
        return deviceId
    }

    fun getApplicationPackage(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (exception: PackageManager.NameNotFoundException) {
            throw RuntimeException("Failed to find package")
        }
    }
}
