/*
 * Holds the broadcast receivers that turn system, notification and media-button events into
 * playback commands on a PlayerControlService, in two groups by how long they stay registered. The
 * lifetime group covers screen on/off, media buttons and the five notification actions, and is
 * registered and unregistered together. The playback-time group covers noisy audio and headset
 * plugging. Each register call must be balanced by its matching unregister call, since
 * unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package fi.pridarel.googlecast.mediasession

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.googlecast.service.PlayerControlService

/**
 * Receivers are built once here and capture this service, so the same instances are reused on
 * every register and unregister cycle.
 */
class EventReceiverManager(service: PlayerControlService) {

    // system/OS events that change the playback (pause/resume)
    private val screenOn: DefaultValueSubject<Boolean> = DefaultValueSubject.create(true)
    private val audioBecomingNoisyReceiver = getAudioBecomingNoisyReceiver(service)
    private val headsetPlugReceiver = getHeadsetPlugReceiver(service)
    /**
     * Screen on/off broadcasts feed screenOn, which holds true until the first broadcast arrives.
     */
    private val screenOnOffReceiver = getScreenOnOffReceiver(screenOn)

    // UI events that change the playback
    private val pauseFromNotificationReceiver = getPauseFromNotificationReceiver(service)
    private val ffFromNotificationReceiver = getFfFromNotificationReceiver(service)
    private val rewFromNotificationReceiver = getRewFromNotificationReceiver(service)
    private val playFromNotificationReceiver = getPlayFromNotificationReceiver(service)
    private val closeFromNotificationReceiver = getCloseFromNotificationReceiver(service)

    // remote controller functions in lock screens and headsets
    private val mediaButtonReceiver = MediaButtonReceiver()

    /**
     * Registers the screen, media-button and notification receivers; pair with
     * unregisterLifetimeReceivers on the same context.
     */
    fun registerLifetimeReceivers(context: PlayerControlService) {
        context.registerReceiver(screenOnOffReceiver, screenOnOffFilter())
        context.registerReceiver(mediaButtonReceiver, mediaButtonFilter())
        context.registerReceiver(pauseFromNotificationReceiver, pauseFromNotificationFilter())
        context.registerReceiver(ffFromNotificationReceiver, ffFromNotificationFilter())
        context.registerReceiver(rewFromNotificationReceiver, rewFromNotificationFilter())
        context.registerReceiver(playFromNotificationReceiver, playFromNotificationFilter())
        context.registerReceiver(closeFromNotificationReceiver, closeFromNotificationFilter())
    }

    fun unregisterLifetimeReceivers(context: PlayerControlService) {
        context.unregisterReceiver(screenOnOffReceiver)
        context.unregisterReceiver(mediaButtonReceiver)
        context.unregisterReceiver(pauseFromNotificationReceiver)
        context.unregisterReceiver(ffFromNotificationReceiver)
        context.unregisterReceiver(rewFromNotificationReceiver)
        context.unregisterReceiver(playFromNotificationReceiver)
        context.unregisterReceiver(closeFromNotificationReceiver)
    }

    /**
     * The headset receiver is the same object on each registration, so its plugged-in flag carries
     * over between playback sessions.
     */
    fun registerPlaybackTimeReceivers(context: PlayerControlService) {
        context.registerReceiver(audioBecomingNoisyReceiver, audioBecomingNoisyFilter())
        context.registerReceiver(headsetPlugReceiver, headsetPlugFilter())
    }

    /**
     * Must follow a matching registerPlaybackTimeReceivers call, or unregisterReceiver throws.
     */
    fun unregisterPlaybackTimeReceivers(context: PlayerControlService) {
        context.unregisterReceiver(audioBecomingNoisyReceiver)
        context.unregisterReceiver(headsetPlugReceiver)
    }

}
