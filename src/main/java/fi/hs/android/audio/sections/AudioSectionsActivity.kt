/*
 * Hosts the audio sections list: onCreate adds AudioSectionsFragment with the finish flag read
 * from the launch intent. The activity closes itself when a local broadcast with
 * BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY arrives or when onLongBackground is called. The receiver
 * is registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
 * lifetime.
 */
package fi.hs.android.audio.sections

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.hs.android.audio.R
import fi.hs.android.common.DeviceType
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.SnapActivity

open class AudioSectionsActivity : SnapActivity(R.layout.audio_sections_activity) {

    val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY) {
                finish()
            }
        }
    }

    private val intentFilter = IntentFilter().apply {
        addAction(BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY)
    }

    /**
     * Defaults to true when the extra is absent, so an intent not built by createIntent still
     * closes the screen on selection.
     */
    val intentFinishOnUserSelection: Boolean
        get() = intent.getBooleanExtra(IntentKey.FINISH_ON_USER_SELECTION.name, true)

    companion object {
        enum class IntentKey {
            FINISH_ON_USER_SELECTION
        }

        // Phones without rotation enabled get the portrait-locked variant
        fun createIntent(context: Context, settings: Settings, finishOnUserSelection: Boolean): Intent {
            // Example: a tablet always gets AudioSectionsActivity, while a phone gets it only when
            // rotatePhoneActivities is true.
            return Intent(
                    context,
                    if (context.getDeviceType() != DeviceType.TABLET && !settings.rotatePhoneActivities) AudioSectionsActivityPortrait::class.java
                    else AudioSectionsActivity::class.java
            ).putExtra(IntentKey.FINISH_ON_USER_SELECTION.name, finishOnUserSelection)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useToolbarAsBack(null)

        val fragment = AudioSectionsFragment.createFragment(intentFinishOnUserSelection)

        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss()

        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }
}
