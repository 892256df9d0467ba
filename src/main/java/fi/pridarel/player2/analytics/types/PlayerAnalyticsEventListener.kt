/*
 * Declares the callbacks that analytics receives for playback and ad events. Each callback gets a
 * PlayerStatus snapshot from the moment of the event.
 */
package fi.pridarel.player2.analytics.types

import fi.pridarel.player2.data.PlayerStatus

interface PlayerAnalyticsEventListener {
    fun videoStart(status: PlayerStatus)
    fun heartbeat(status: PlayerStatus)
    fun pause(status: PlayerStatus)
    fun resume(status: PlayerStatus)
    fun stop(status: PlayerStatus)
    fun seek(status: PlayerStatus)
    fun trickPlay(status: PlayerStatus)
    /**
     * This is the only callback that takes a value besides the status: the sleep timer length in
     * minutes.
     */
    fun sleepTimer(status: PlayerStatus, minutes: Int)
    fun contentStart(status: PlayerStatus)
    fun contentEnd(status: PlayerStatus)
    fun adStarted(status: PlayerStatus)
    fun adEnded(status: PlayerStatus)
    fun playButton(status: PlayerStatus)
    fun pauseButton(status: PlayerStatus)
}
