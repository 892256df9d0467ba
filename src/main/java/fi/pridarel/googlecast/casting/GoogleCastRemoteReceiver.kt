/*
 * Turns media button broadcasts into commands on a GoogleCastManager supplied by a subclass.
 * onReceive handles only ACTION_MEDIA_BUTTON intents that carry a key-down event, and maps the
 * play/pause, pause, play and stop keys to the manager; other keys are ignored. Play/pause has no
 * single command, so sendPlayPauseButtonPress reads the current player state once and chooses
 * between pause and resume.
 */
package fi.pridarel.googlecast.casting

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.player2.players.domain.PlayerStates

/**
 * Abstract media button receiver for implementing in an object to provide [googleCastManager].
 *
 */
abstract class GoogleCastRemoteReceiver : BroadcastReceiver() {

    /**
     * Every handled key is forwarded to this manager.
     */
    abstract val googleCastManager: GoogleCastManager

    override fun onReceive(context: Context, intent: Intent) {
        // On playpause key press: player is idle or paused -> resume and vice versa -> pause
        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            // Only the key-down half is acted on, so a press delivered as down and up events
            // triggers one command.
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
                DevLog.d(TAG(), "Received media button key ${keyEvent.keyCode}")
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        sendPlayPauseButtonPress()
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        googleCastManager.pause()
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        googleCastManager.resume()
                    }
                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                        googleCastManager.stopVideoPlayback()
                    }
                }
            }
        }
    }

    /**
     * Replicate remote play / pause behaviour.
     */
    @SuppressLint("CheckResult")
    fun sendPlayPauseButtonPress() {
        // take(1) reads just the current state and then ends the subscription, so later state
        // changes cause no further commands.
        googleCastManager.getPlayerState()
            .take(1)
            .map { it in PlayerStates.tryingToPlay }
            .subscribe { playingCurrently ->
                if (playingCurrently) googleCastManager.pause()
                else googleCastManager.resume()
            }
    }
}
