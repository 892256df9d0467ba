/*
 * Shows the weather screen with a toolbar back action titled from a string resource, and closes
 * itself once the app has stayed in the background for a long time. The companion builds the
 * launch intent and chooses between this class and its portrait subclass from the device type and
 * settings.
 */
package fi.hs.android.weather

import android.content.Context
import android.content.Intent
import android.os.Bundle
import fi.hs.android.common.DeviceType
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity

open class WeatherActivity : SnapActivity(R.layout.weather_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useToolbarAsBack(R.string.weather_action_bar_title)
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    companion object {

        fun createIntent(context: Context, settings: Settings): Intent {
            // Only non-tablets with phone rotation turned off get the portrait class; a tablet
            // always gets WeatherActivity, whatever the setting.
            val isPortrait = getDeviceType(context) !== DeviceType.TABLET && !settings.rotatePhoneActivities
            return Intent(context, if (isPortrait) WeatherActivityPortrait::class.java else WeatherActivity::class.java)
        }

    }
}
