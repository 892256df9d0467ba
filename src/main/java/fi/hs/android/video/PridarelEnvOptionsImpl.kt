/*
 * Supplies the player library's environment settings, reading most of them from string resources
 * and turning push notifications and forced DRM level 3 off.
 */
package fi.hs.android.video

import android.content.Context
import fi.hs.android.common.isTablet
import fi.pridarel.core.player.PridarelEnvOptions
import fi.pridarel.core.player.analytics.SchemaOverrideClient

class PridarelEnvOptionsImpl(private val context: Context) : PridarelEnvOptions(context) {
    override var videoCompatibilityForceDRMLevel3 = false
    override var pushNotificationsEnabled = false
    /**
     * Adds no separator before the device type, so a prefix p becomes p-androidtablet or
     * p-androidphone.
     */
    override val nsSite = context.getString(R.string.ruutu_player_nssite_prefix) + "-android" + if (context.isTablet()) "tablet" else "phone"
    override val fwSite = context.getString(R.string.ruutu_player_fwsite)
    override val gaid = context.getString(R.string.ruutu_player_gaid)
    override val gatlingApiKey = context.getString(R.string.ruutu_player_gatling_api_key)
    override val loggerIniClient = SchemaOverrideClient.Other
    override val service = context.getString(R.string.ruutu_player_service)

    override fun isTablet(context: Context): Boolean = context.isTablet()
}
