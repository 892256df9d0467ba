/*
 * Hosts the settings screen with a toolbar back action and chooses which activity class to launch;
 * it closes itself after a long time in the background or when the purchase restore flow returns
 * RESULT_OK.
 */
package fi.hs.android.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.deviceType
import fi.hs.android.common.ui.SnapActivity

open class SettingsActivity : SnapActivity(R.layout.settings_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useToolbarAsBack(R.string.generic_settings_label)
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 534 is the request code of the in-app purchase restore flow
        when {
            // Any other request code or result code leaves the screen open.
            requestCode == 534 &&
                resultCode == Activity.RESULT_OK -> finish()
        }
    }

    companion object {
        fun getSettingsActivityLaunchIntent(context: Context, settings: Settings): Intent =
            Intent(
                context, when {
                    // Tablets, and phones with rotatePhoneActivities set, get this class; all
                    // other phones get SettingsActivityPortrait.
                    context.deviceType == DeviceType.TABLET || settings.rotatePhoneActivities -> SettingsActivity::class.java
                    else -> SettingsActivityPortrait::class.java
                }
            )
    }
}
