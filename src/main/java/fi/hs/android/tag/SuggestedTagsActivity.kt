/*
 * Hosts the suggested tags layout with the toolbar acting as back, and finishes itself after a
 * long stay in the background.
 */
package fi.hs.android.tag

import android.content.Context
import android.content.Intent
import android.os.Bundle
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.ui.SnapActivity

open class SuggestedTagsActivity : SnapActivity(R.layout.tag_most_followed_tags_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useToolbarAsBack(R.string.suggested_tags_activity_title)
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    companion object {
        /**
         * The portrait variant is chosen only on non-tablets with rotatePhoneActivities false, so
         * a phone with rotation off gets it, while a tablet or a phone with rotation on gets this
         * class.
         */
        fun createIntent(context: Context, settings: Settings): Intent =
                Intent(context,
                       if (context.getDeviceType() != DeviceType.TABLET && !settings.rotatePhoneActivities)
                           SuggestedTagsActivityPortrait::class.java
                       else
                           SuggestedTagsActivity::class.java)
    }
}
