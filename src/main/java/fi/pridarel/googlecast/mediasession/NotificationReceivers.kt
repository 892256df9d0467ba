/*
 * Factory functions that build the broadcast receivers EventReceiverManager registers and the
 * intent filters it registers them with. Each receiver turns a broadcast into a
 * PlayerControlService call (pause, resume, seekDelta or stop) or, for screen state, a value
 * pushed into a DefaultValueSubject. The notification receivers do not inspect the intent, so any
 * broadcast matching their custom action triggers them.
 */
package fi.pridarel.googlecast.mediasession

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.googlecast.service.PlayerControlService

/**
 * This is top-level, so every receiver here logs under EventReceiverManager's simple name.
 */
val TAG = EventReceiverManager::class.java.simpleName

fun getAudioBecomingNoisyReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Noisy audio, sent when output is about to switch away from headphones, pauses
            // playback.
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                DevLog.d(TAG, "observed audio about to become noisy, pausing playback")
                service.pause()
            } else if (intent.action == Intent.ACTION_HEADSET_PLUG) {
                // A state of 1 means plugged in; the -1 default for a missing extra matches
                // nothing.
                val state = intent.getIntExtra("state", -1)
                if (state == 1) {
                    DevLog.d(TAG, "audioBecomingNoisyReceiver observed a headset being plugged in (restarting stream)")
                    service.resume()
                }
            }
        }
    }
}

fun getHeadsetPlugReceiver(service: PlayerControlService): BroadcastReceiver = object : BroadcastReceiver() {

    // Remembers the last plug state, so repeated plugged-in broadcasts resume only once; for
    // example, states 1, 1, 0, 1 resume twice.
    var pluggedIn = false

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action == Intent.ACTION_HEADSET_PLUG) {

            // Headset-plug broadcasts are sticky, so registering while a headset is plugged in
            // delivers state 1 at once and resumes playback if pluggedIn is false.
            val state = intent.getIntExtra("state", -1)
            when (state) {
                0 -> pluggedIn = false
                1 -> if (!pluggedIn) {
                    pluggedIn = true
                    DevLog.d(TAG, "headsetPlugReceiver observed a headset being plugged in (restarting stream)")
                    service.resume()
                }
            }
        }
    }
}

fun getScreenOnOffReceiver(screenOnSubject: DefaultValueSubject<Boolean>): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action is ignored; SCREEN_ON pushes true and SCREEN_OFF pushes false.
            val isScreenOff = intent.action == Intent.ACTION_SCREEN_OFF
            val isScreenOn = intent.action == Intent.ACTION_SCREEN_ON
            if (isScreenOff || isScreenOn) {
                DevLog.d(TAG, "screen on $isScreenOn")
                screenOnSubject.onNext(isScreenOn)
            }
        }
    }
}

fun getPauseFromNotificationReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DevLog.d(TAG, "Received pause action")
            service.pause()
        }
    }
}

fun getFfFromNotificationReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DevLog.d(TAG, "Received ff action")
            // Fast-forward seeks by +seekDeltaAmountMs and rewind below negates it; a delta of
            // 10000 gives +10000 and -10000.
            service.seekDelta(service.seekDeltaAmountMs)
        }
    }
}

fun getRewFromNotificationReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DevLog.d(TAG, "Received rew action")
            service.seekDelta(-service.seekDeltaAmountMs)
        }
    }
}

fun getPlayFromNotificationReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DevLog.d(TAG, "Received play action")
            service.resume()
        }
    }
}

fun getCloseFromNotificationReceiver(service: PlayerControlService): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DevLog.d(TAG, "Received close action")
            service.stop()
        }
    }
}

/**
 * One receiver handles both screen actions, so a single filter carries both.
 */
fun screenOnOffFilter(): IntentFilter {
    return IntentFilter().apply {
        addAction(Intent.ACTION_SCREEN_ON)
        addAction(Intent.ACTION_SCREEN_OFF)
    }
}

fun mediaButtonFilter() = IntentFilter(Intent.ACTION_MEDIA_BUTTON)

/**
 * The notification intents must use these exact action strings for the matching receivers to fire.
 */
fun pauseFromNotificationFilter() =
    IntentFilter("com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION")

fun ffFromNotificationFilter() =
    IntentFilter("com.sanomaentertainment.supla.player.action.FF_FROM_NOTIFICATION")

fun rewFromNotificationFilter() =
    IntentFilter("com.sanomaentertainment.supla.player.action.REW_FROM_NOTIFICATION")

fun playFromNotificationFilter() =
    IntentFilter("com.sanomaentertainment.supla.player.action.PLAY_FROM_NOTIFICATION")

fun closeFromNotificationFilter() =
    IntentFilter("com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")

/**
 * Used only by the playback-time registrations in EventReceiverManager.
 */
fun audioBecomingNoisyFilter() = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

fun headsetPlugFilter() = IntentFilter(Intent.ACTION_HEADSET_PLUG)
