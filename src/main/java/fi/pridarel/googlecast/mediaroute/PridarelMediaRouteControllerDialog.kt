/*
 * A media route controller dialog that shows its own cast controls and drives them from
 * GoogleCastManager streams. onCreateMediaControlView looks up the views, and onCreate subscribes
 * to content, progress and play state. onStart attaches the touch listeners and subscribes to the
 * combined player state and progress stream. Every subscription is registered with rxLifecyclable,
 * which onStop notifies. Button seeks move the seek bar at once and stamp a time that holds back
 * incoming progress for 3 seconds, so the stream does not pull the bar back.
 */
package fi.pridarel.googlecast.mediaroute

import android.content.Context
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.mediarouter.app.MediaRouteControllerDialog

import fi.pridarel.core.base.rx2.RxLifecyclable
import fi.pridarel.googlecast.R
import fi.pridarel.googlecast.casting.GoogleCastManager
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables

class PridarelMediaRouteControllerDialog(
    context: Context,
    val googleCastManager: GoogleCastManager,
    private val compactMode: Boolean,
) : MediaRouteControllerDialog(context) {

    /**
     * Receives every subscription this dialog makes through unsubscribeOnStop, and onStop forwards
     * to it.
     */
    private val rxLifecyclable = RxLifecyclable()

    /**
     * Holds wall-clock millis of the last forward or backward button seek. It starts at 0, so the
     * first progress update is never suppressed.
     */
    private var lastButtonSeek = 0L
    private lateinit var playPauseView: ToggleButton
    private lateinit var seekBar: SeekBar
    private lateinit var backwardButton: AppCompatImageView
    private lateinit var forwardButton: AppCompatImageView
    private lateinit var hintText: TextView
    private lateinit var emptyView: TextView
    private lateinit var titleView: TextView

    override fun onCreateMediaControlView(savedInstanceState: Bundle?): View {
        val dialogView = layoutInflater.inflate(R.layout.pridarel_cast_dialog, null) as ViewGroup

        seekBar = dialogView.findViewById(R.id.seekBar)
        forwardButton = dialogView.findViewById(R.id.forwardButton)
        backwardButton = dialogView.findViewById(R.id.backwardButton)
        playPauseView = dialogView.findViewById(R.id.playPauseView)
        titleView = dialogView.findViewById(R.id.titleView)
        hintText = dialogView.findViewById(R.id.hintText)
        emptyView = dialogView.findViewById(R.id.emptyView)

        return dialogView
    }

    override fun onStart() {
        super.onStart()

        bindProgressBar()
        bindPlayPauseButton()
        bindSeekButtons()
        bindSeekButtonStatus()
        bindHintText()
        bindEmptyText()
    }

    private fun bindEmptyText() {
        // Reads the attribute from the dialog context's theme; when the attribute is absent it
        // defaults to true, which selects the video message. recycle sits in finally so the
        // TypedArray is released even if reading throws.
        context.theme.obtainStyledAttributes(R.styleable.PridarelCastingStyle).apply {
            try {
                val hasVideoSupport = getBoolean(R.styleable.PridarelCastingStyle_castingVideoContent, true)
                if (hasVideoSupport) {
                    emptyView.setText(R.string.error_not_playing_chromecast_video)
                } else {
                    emptyView.setText(R.string.error_not_playing_chromecast_audio)
                }
            } finally {
                recycle()
            }
        }
    }

    private fun bindHintText() {
        hintText.setOnClickListener {
            // Always navigate
            googleCastManager.playerViewOpens.onNext(true)
            dismiss()
        }
    }

    private fun bindSeekButtons() {
        forwardButton.setOnClickListener {
            // Worked example: with max 60000 and progress 50000, the remaining 10000 is at most
            // 15000, so the seek goes to 60000. With progress 20000 it goes to 35000.
            val timeRemaining = seekBar.max - seekBar.progress

            // fast forward 15 seconds if there are more than 15 seconds left, otherwise just seek to the end
            val progressToSeek = if (timeRemaining <= 15000) {
                seekBar.max
            } else {
                seekBar.progress + 15000
            }

            googleCastManager.seek(progressToSeek.toLong())
            // The bar moves before confirmation arrives. The timestamp makes bindCurrentProgress
            // ignore updates for the next 3000 ms.
            seekBar.progress = progressToSeek
            lastButtonSeek = System.currentTimeMillis()
        }

        backwardButton.setOnClickListener {
            // rewind 15 seconds if at least 15 seconds have played, otherwise just seek to the beginning 0
            val progressToSeek = if (seekBar.progress < 15000) {
                0
            } else {
                seekBar.progress - 15000
            }

            googleCastManager.seek(progressToSeek.toLong())
            seekBar.progress = progressToSeek
            lastButtonSeek = System.currentTimeMillis()
        }
    }

    private fun bindPlayPauseButton() {
        playPauseView.setOnClickListener {
            // A ToggleButton flips isChecked before its click listener runs, so unchecked here
            // means the user just pressed pause.
            if ((it as ToggleButton).isChecked.not()) {
                googleCastManager.pause()
            } else {
                googleCastManager.resume()
            }
        }
    }

    private fun bindProgressBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Seeks only on release, since onProgressChanged is empty. It does not stamp
            // lastButtonSeek, so progress updates apply again at once.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                googleCastManager.seek(seekBar.progress.toLong())
            }
        })

        seekBar.setOnDragListener { _, event ->
            if (event.action == DragEvent.ACTION_DROP) {
                // Maps the drop x into progress. With width 500 and 25 padding on each side,
                // trackWidth is 450; a drop at x 250 gives 225/450 of max, which is 30000 for max
                // 60000. coerceIn clamps drops inside the padding, and a zero-width track keeps
                // the current progress. Returning true accepts every drag event.
                val trackWidth = seekBar.width - seekBar.paddingLeft - seekBar.paddingRight
                val seekPosition = if (trackWidth > 0) {
                    ((event.x - seekBar.paddingLeft) / trackWidth * seekBar.max).toInt().coerceIn(0, seekBar.max)
                } else {
                    seekBar.progress
                }
                googleCastManager.seek(seekPosition.toLong())
            }
            true
        }
    }

    override fun onStop() {
        super.onStop()
        rxLifecyclable.onStop()
    }

    /**
     * The order matters: the subscriptions below write to the lateinit views, so they come after
     * super.onCreate, where the base dialog requests the media control view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindThumbnailContent()
        bindCurrentProgress()
        bindPlayButtonStatus()
    }

    private fun bindPlayButtonStatus() {
        rxLifecyclable.unsubscribeOnStop(
            googleCastManager.getPlayerState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Checked means playing, which matches the click handler, where checked
                    // triggers resume.
                    playPauseView.isChecked = PlayerStates.playing.contains(it)
                }
        )
    }

    private fun bindSeekButtonStatus() {
        rxLifecyclable.unsubscribeOnStop(
            Observables.combineLatest(googleCastManager.getPlayerState(), googleCastManager.progressState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (playerItemState, progress) ->
                    val emptyProgress = playerItemState in PlayerStates.adPlayback || progress.max == 0L

                    // Hides seeking during ad playback or when max is 0. setVisibility also hides
                    // these buttons, but only this stream shows them again.
                    backwardButton.visibility = if (emptyProgress) View.GONE else View.VISIBLE
                    forwardButton.visibility = if (emptyProgress) View.GONE else View.VISIBLE
                    seekBar.isEnabled = emptyProgress.not()
                }
        )

    }

    private fun bindCurrentProgress() {
        rxLifecyclable.unsubscribeOnStop(
            googleCastManager.currentContentProgress
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { progress ->
                    val currentSeek = System.currentTimeMillis()
                    // Worked example: with a button seek at time t, an update at t+2000 is
                    // dropped, including its max, and one at t+3500 is applied.
                    if (currentSeek - lastButtonSeek < 3000) {
                        // Don't overwrite current button seek if timeframe is still within 3 seconds
                        return@subscribe
                    }

                    seekBar.max = progress.max.toInt()
                    seekBar.progress = progress.current.toInt()
                }
        )

    }

    private fun setVisibility(show: Boolean) {
        val mainViewsVisibility = if (show) View.VISIBLE else View.GONE
        // The hint shows only with content and outside compact mode. The empty view is always the
        // inverse of show.
        val hintTextVisibility = if (show && compactMode.not()) View.VISIBLE else View.GONE
        val emptyViewVisibility = if (show) View.GONE else View.VISIBLE

        seekBar.visibility = mainViewsVisibility
        titleView.visibility = mainViewsVisibility
        playPauseView.visibility = mainViewsVisibility

        // Buttons are only hidden here and never made visible, which leaves that to
        // bindSeekButtonStatus.
        if (show.not()) {
            backwardButton.visibility = View.GONE
            forwardButton.visibility = View.GONE
        }

        hintText.visibility = hintTextVisibility
        emptyView.visibility = emptyViewVisibility
    }

    private fun bindThumbnailContent() {
        rxLifecyclable.unsubscribeOnStop(
            googleCastManager.currentContent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { item ->
                    val showView = item != null && item.isValidContent()
                    setVisibility(showView)

                    if (showView) {
                        titleView.text = item?.programName
                    }
                }
        )
    }
}
