/*
 * Drives a miniplayer bar from audiobook player events. onPlaybackStateChanged records the
 * reporting player and the last state, then either refreshes the views or hides the bar. While
 * playing, updateProgress reads durations from the stored player and reschedules itself on a
 * handler every second. An attach-state listener clears pending refreshes when the bar leaves the
 * window and restarts them on reattach if the last state was PLAYING. Clicks either report the
 * player's guid, start or toggle playback, or hide the bar.
 */
package fi.selbenix.booklibraryui

import android.app.Activity
import android.os.Handler
import android.view.View
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.controllers.ListeningPositionController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

class MiniplayerController(
    private val binding: BooklibraryuiMiniplayerBinding
) : PlayerEventListener {

    /**
     * This is invoked with the guid of the most recently reported player. Nothing happens if the
     * callback is null or no player has reported yet.
     */
    var onDidClickMiniplayer: ((guid: Guid) -> Unit)? = null

    private var audiobookPlayer: AudiobookPlayer? = null
    private var lastState: PlayerEventListener.State? = null
    private var progressUpdateHandler: Handler = AndroidVersionUtils.mainLooperHandler()

    init {
        binding.root.setOnClickListener { onDidClickMiniplayer() }
        binding.booklibraryuiMiniplayerPlayPause.setOnClickListener { onDidClickPlayPause() }
        binding.booklibraryuiMiniplayerClose.setOnClickListener { onDidClickClose() }
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Detaching cleared every pending refresh, so the repeating update must be
                // restarted here.
                if (lastState == PlayerEventListener.State.PLAYING) updateProgress(true)
            }

            override fun onViewDetachedFromWindow(v: View) {
                progressUpdateHandler.removeCallbacksAndMessages(null)
            }
        })
    }

    // region Player events implementations
    override fun onPlaybackStateChanged(
        audiobookPlayer: AudiobookPlayer,
        state: PlayerEventListener.State
    ) {
        this.audiobookPlayer = audiobookPlayer
        // Because the new state is compared with the previous one, the play/pause icon and the
        // close button only change on a transition. Repeated PLAYING events just refresh the title
        // and progress.
        val updatePlayButton = lastState != state
        lastState = state
        when (state) {
            PlayerEventListener.State.PLAYING -> updateViews(state, updatePlayButton, true)
            PlayerEventListener.State.PAUSED -> updateViews(state, updatePlayButton, false)
            PlayerEventListener.State.STOPPED -> updateViews(state, updatePlayButton, false)
            // NONE clears pending refreshes and hides the bar. UNKNOWN also clears them but leaves
            // the bar as it is.
            PlayerEventListener.State.NONE -> {
                progressUpdateHandler.removeCallbacksAndMessages(null)
                hideMiniplayer()
            }
            PlayerEventListener.State.UNKNOWN -> {
                Log.warn { "Unknown state received" }
                progressUpdateHandler.removeCallbacksAndMessages(null)
            }
            else -> {}
        }
    }
    // endregion

    private fun onDidClickMiniplayer() {
        Log.debug { "" }
        val guid = audiobookPlayer?.guid
        if (guid == null) {
            return
        } else {
            onDidClickMiniplayer?.invoke(guid)
        }
    }

    private fun onDidClickPlayPause() {
        Log.debug { "" }
        audiobookPlayer?.let {
            // When the player can start playing, the press goes through checkPosition instead of
            // toggling directly.
            if (it.canStartPlaying) {
                checkPosition(it)
            } else {
                it.togglePlay()
            }
        } ?: run {
            Log.warn { "No audiobook player attached." }
        }
    }

    private fun onDidClickClose() {
        Log.debug { "" }
        hideMiniplayer()
    }

    /**
     * This only hides the view. It does not stop the player or clear pending refreshes.
     */
    private fun hideMiniplayer() {
        binding.root.visibility = View.GONE
    }

    private fun updateViews(
        state: PlayerEventListener.State,
        updatePlayButton: Boolean,
        repeatProgressUpdates: Boolean
    ) {
        binding.root.visibility = View.VISIBLE
        // Draws the bar above its sibling views within the same parent.
        binding.root.bringToFront()
        binding.booklibraryuiMiniplayerTitle.text = state.bookTitle
        if (updatePlayButton) {
            if (state == PlayerEventListener.State.PLAYING) {
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_pause_button)
                // The close button is hidden while playing, so it is only available when playback
                // is not running.
                binding.booklibraryuiMiniplayerClose.visibility = View.INVISIBLE
            } else {
                binding.booklibraryuiMiniplayerPlayPause.setImageResource(R.drawable.booklibraryui_miniplayer_play_button)
                binding.booklibraryuiMiniplayerClose.visibility = View.VISIBLE
            }
        }
        updateProgress(repeatProgressUpdates)
    }

    private fun updateProgress(repeat: Boolean) {
        // Without a player every value is 0. Otherwise, with remaining 600, position 120, duration
        // 3600 and finished 1200, the text shows formatSeconds(480) and the bar shows 1320 of
        // 3600.
        val remaining = audiobookPlayer?.remainingTocEntriesDuration ?: 0
        val position = audiobookPlayer?.getPositionInCurrentTocEntry() ?: 0
        val duration = audiobookPlayer?.totalDuration ?: 0
        val finishedDuration = audiobookPlayer?.previousTocEntriesDuration ?: 0
        binding.booklibraryuiMiniplayerRemaining.text =
            DurationFormatter.formatSeconds(remaining - position)

        binding.booklibraryuiMiniplayerProgressBar.max = duration

        binding.booklibraryuiMiniplayerProgressBar.progress = finishedDuration + position

        if (repeat) {
            // Clearing first keeps at most one refresh pending. Once started, it reschedules
            // itself every 1000 ms until NONE, UNKNOWN or detaching the view clears the handler.
            progressUpdateHandler.removeCallbacksAndMessages(null)
            progressUpdateHandler.postDelayed(1000L) { updateProgress(repeat) }
        }
    }

    /**
     * The listening-position flow is used only when a library is registered and the bar's context
     * is an Activity.
     */
    private fun checkPosition(audiobookPlayer: AudiobookPlayer) {
        BookLibraryHolder.bookLibrary?.let { bookLibrary ->
            (binding.root.context as? Activity)?.let { activity ->
                ListeningPositionController(bookLibrary).play(activity, audiobookPlayer)
            } ?: run {
                // If activity is not available, just start playing again
                audiobookPlayer.togglePlay()
            }
        } ?: run {
            // If library is not available, just start playing again
            audiobookPlayer.togglePlay()
        }
    }
}
