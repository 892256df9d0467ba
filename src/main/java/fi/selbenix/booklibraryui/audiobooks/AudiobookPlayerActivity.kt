/*
 * Shows a player screen for one audiobook, picked by a guid in the launching intent. onCreate
 * resolves the guid through the library to a player and registers a listener. It builds the UI
 * right away when the player already has a table of contents, or later when presentation metadata
 * arrives. Player events then reach the listener, which updates the button states, seek bar, TOC
 * drawer, cover images, sleep timer and connection warning. A failed startup sets a flag and
 * finishes, and onResume and onDestroy check that flag before touching the player.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.annotation.SuppressLint
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import java.io.File

/**
 * Implements SeekListener so the AudioSeekBarController created in setupUi can report user seeks
 * back through onSeek.
 */
class AudiobookPlayerActivity : AppCompatActivity(), AudioSeekBarController.SeekListener {
    private lateinit var binding: ActivityAudiobookPlayerBinding
    private lateinit var audiobookPlayer: AudiobookPlayer
    private var syncedAudioPositionController: SyncedAudioPositionController? = null
    private var tocViewManager: TocViewManager? = null
    private var audioSeekBarController: AudioSeekBarController? = null
    private var sleepTimerPresenter: SleepTimerPresenter? = null
    private var speedSelectionPresenter: SpeedSelectionPresenter? = null
    /**
     * Set by invalidStartStateError; guards the lifecycle methods, because audiobookPlayer is
     * lateinit and may never have been assigned, and the listener may never have been added.
     */
    private var isInvalidStartState: Boolean = false
    /**
     * Read from a resource; decides GONE versus INVISIBLE for hidden views and which of the two
     * sleep timer buttons gets the click listener.
     */
    private var useBooksAppLayout: Boolean = false
    /**
     * Last cover file shown; lets setCoverImages skip reloading the same file, and is reset to
     * null on error so the next success reloads it.
     */
    private var latestCoverImageFile: File? = null
    private val coverImageStore: ProviderSingleWrapper<CoverImageStore> = Provider.coverImageStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAudiobookPlayerBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        useBooksAppLayout = resources.getBoolean(R.bool.audiobooks_use_books_app_layout)

        val guidString = intent.getStringExtra("guid")
        if (guidString == null) {
            invalidStartStateError("No guid in intent")
            return
        }
        val guid = Guid.newGuid(guidString)
        if (guid == null) {
            invalidStartStateError("Invalid guid: $guidString")
            return
        }

        val library = AudiobookLibraryProvider.getLibrary()
        val audiobook = library?.audiobook(guid)
        if (library == null || audiobook == null) {
            invalidStartStateError("Could not get audiobook with guid: $guid")
            return
        }

        // May be null; it is passed unchanged to the library, which builds the player with or
        // without a start position.
        val startPosition = intent.getParcelableExtra<Position>("audio_start_position_key")
        audiobookPlayer = library.audiobookPlayer(audiobook, startPosition)
        // Returns before addListener, so an invalidated player never has this activity's listener
        // attached; the flag makes onDestroy skip the matching removeListener.
        if (audiobookPlayer.invalidated) {
            invalidStartStateError("Player has been invalidated for audiobook with guid: $guid")
            return
        }

        syncedAudioPositionController = library.syncedAudioPositionController
        audiobookPlayer.addListener(audiobookPlayerListener)

        // With a null toc, setupUi is deferred until onPresentationMetadataReceived; otherwise the
        // current metadata and state are pushed through the listener so the UI matches the player
        // without waiting for the next event.
        val currentToc = audiobookPlayer.toc
        if (currentToc != null) {
            setupUi(currentToc)
            audiobookPlayerListener.onMetadataChanged(audiobookPlayer.metadata)
            audiobookPlayerListener.onPlaybackStateChanged(audiobookPlayer.playbackState)
        }
    }

    private fun invalidStartStateError(message: String) {
        Log.error { message }
        isInvalidStartState = true
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (isInvalidStartState) {
            return
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        audiobookPlayer.startPlayback()
    }

    override fun onDestroy() {
        if (!isInvalidStartState) {
            audiobookPlayer.removeListener(audiobookPlayerListener)
        }
        super.onDestroy()
    }

    /**
     * May run more than once, for example again on onPresentationMetadataReceived; each call
     * builds new controllers and presenters and replaces the earlier click listeners.
     */
    private fun setupUi(toc: Toc) {
        binding.apply {
            audiobooksCloseButton.setOnClickListener { finish() }
            setCoverImages(toc)
            audiobooksAuthorLabel.text = toc.info.author
            audiobooksBookTitleLabel.text = toc.info.title
            val seekBar = audiobooksPositionSeekBar
            audioSeekBarController = AudioSeekBarController(
                seekBar, this@AudiobookPlayerActivity, totalProgressListener,
                audiobooksSeekBarPositionLabel, audiobooksSeekBarRemainingLabel,
                audiobooksSeekBarTotalTimeRemainingLabel
            )

            // The speed control is offered only for non-music content and only on API 23 (M) or
            // later; otherwise the button is hidden.
            if (!isPlayingMusic() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audiobooksSpeedButton.visibility = View.VISIBLE
                audiobooksSpeedButton.text = audiobookPlayer.playbackSpeed.stringValue
                speedSelectionPresenter = SpeedSelectionPresenter(
                    LayoutInflater.from(this@AudiobookPlayerActivity)
                ) { speed ->
                    audiobookPlayer.setPlaybackSpeed(speed)
                    // Reads the speed back from the player instead of using the picked value, so
                    // the label shows whatever the player actually accepted.
                    audiobooksSpeedButton.text = audiobookPlayer.playbackSpeed.stringValue
                }
                audiobooksSpeedButton.setOnClickListener {
                    speedSelectionPresenter?.openSpeedSelectionDialog(this@AudiobookPlayerActivity)
                }
            } else {
                audiobooksSpeedButton.visibility = if (useBooksAppLayout) View.GONE else View.INVISIBLE
            }

            tocViewManager = TocViewManager(this) { tocEntry ->
                Log.debug("Selected TOC entry: $tocEntry")
                audiobookPlayer.selectTocEntry(tocEntry)
            }
            // Uses the player's current toc rather than the parameter, so a toc updated since the
            // call started is the one shown.
            audiobookPlayer.toc?.let { tocViewManager?.setToc(it) }

            audiobooksTocButton.setOnClickListener {
                if (tocViewManager?.isDrawerOpen() == true) {
                    tocViewManager?.closeDrawer()
                } else {
                    tocViewManager?.openDrawer(audiobookPlayer.currentTocEntry)
                }
            }
            audiobooksPlayPauseButton.setOnClickListener {
                // When playback can start, the press goes through checkPosition, which may route
                // it via the synced position controller; otherwise it just toggles play and pause.
                if (audiobookPlayer.canStartPlaying) {
                    checkPosition()
                } else {
                    audiobookPlayer.togglePlay()
                }
            }
            audiobooksRewindButton.setOnClickListener { audiobookPlayer.rewind() }
            audiobooksForwardButton.setOnClickListener { audiobookPlayer.fastForward() }

            val sleepTimerButton = if (useBooksAppLayout) audiobooksSleepTimerIconButton else audiobooksSleepTimerButton
            sleepTimerPresenter = SleepTimerPresenter(
                LayoutInflater.from(this@AudiobookPlayerActivity), this, useBooksAppLayout
            ) {
                // The callback value is a duration in milliseconds, or null when the timer is
                // cancelled; both go straight to the player.
                if (it != null) {
                    Log.debug { "sleep timer set to $it milliseconds" }
                } else {
                    Log.debug { "sleep timer cancelled" }
                }
                audiobookPlayer.setSleepTimer(it)
            }
            sleepTimerButton.setOnClickListener {
                sleepTimerPresenter?.openSleepTimerDialog(this@AudiobookPlayerActivity)
            }
            if (isPlayingMusic()) {
                audiobooksRewindButton.setImageResource(R.drawable.audiobooks_rewind_music)
                audiobooksForwardButton.setImageResource(R.drawable.audiobooks_forward_music)
            } else {
                audiobooksRewindButton.setImageResource(R.drawable.audiobooks_rewind)
                audiobooksForwardButton.setImageResource(R.drawable.audiobooks_forward)
            }
        }
    }

    private fun setCoverImages(toc: Toc) {
        // When no store is available the current cover is left as it is.
        val imageStore = coverImageStore.get() ?: return
        imageStore.imageFileFromToc(toc, audiobookPlayer.currentTocEntry)
            .subscribeBy(
                {
                    // Error path: show the placeholder cover, hide the blurred layers and forget
                    // the last file so a later success reloads.
                    binding.audiobooksCoverImage.setImageResource(R.drawable.audiobooks_missing_cover)
                    binding.audiobooksBlurredCover.visibility = View.INVISIBLE
                    binding.audiobooksCoverGradient.visibility = View.INVISIBLE
                    latestCoverImageFile = null
                },
                {
                    // Skips the decode and blur when the same file is delivered again, for example
                    // on repeated metadata changes.
                    if (latestCoverImageFile != it) {
                        binding.audiobooksCoverImage.setImageURI(Uri.fromFile(it))
                        setBlurredCover(it)
                        latestCoverImageFile = it
                    }
                }
            )
    }

    private fun setBlurredCover(coverImageFile: File) {
        Blur.blurImage(this, coverImageFile) {
            // A null bitmap leaves the blurred layers in their previous visibility.
            if (it != null) {
                binding.audiobooksBlurredCover.visibility = View.VISIBLE
                binding.audiobooksCoverGradient.visibility = View.VISIBLE
                binding.audiobooksBlurredCover.setImageBitmap(it)
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun adjustPlaybackButtonStates(state: PlaybackStateCompat?) {
        // A null state falls into the buffering branch, so the skip buttons are disabled and the
        // play/pause icon is left unchanged.
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                Log.verbose { "Playing, enabling skip buttons" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_pause)
                binding.audiobooksRewindButton.isEnabled = true
                binding.audiobooksForwardButton.isEnabled = true
            }
            PlaybackStateCompat.STATE_ERROR -> {
                Log.verbose { "Error, disabling skip buttons but enabling play" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play_arrow)
                binding.audiobooksRewindButton.isEnabled = false
                binding.audiobooksForwardButton.isEnabled = false
            }
            null, PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> {
                Log.verbose { "Disabling skip buttons, let the play button be what it is: state ${state?.state}" }
                binding.audiobooksRewindButton.isEnabled = false
                binding.audiobooksForwardButton.isEnabled = false
            }
            else -> {
                // Covers every other state, such as paused or stopped; state is non-null here
                // because null was handled above.
                Log.verbose { "Enabling skip buttons: state ${state.state}" }
                binding.audiobooksPlayPauseButton.setImageResource(R.drawable.audiobooks_play_arrow)
                binding.audiobooksRewindButton.isEnabled = true
                binding.audiobooksForwardButton.isEnabled = true
            }
        }
    }

    private fun updateProgressBarAndSeekBar() {
        val playbackState = audiobookPlayer.playbackState
        audioSeekBarController?.playbackStateChanged(
            playbackState,
            audiobookPlayer.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L,
            audiobookPlayer.previousTocEntriesDuration,
            audiobookPlayer.remainingTocEntriesDuration
        )
        val entry = audiobookPlayer.currentTocEntry
        tocViewManager?.updateProgress(playbackState, entry)

        val title = entry?.title?.ifNotNullOrBlank()
        val track = entry?.index
        // The track label is shown only when both a non-blank title and an index exist; index 0 is
        // shown as track 1.
        if (title != null && track != null) {
            binding.audiobooksTrackTitleLabel.text =
                resources.getString(R.string.audiobooksTrackTitle, track + 1, title)
            binding.audiobooksTrackTitleLabel.visibility = View.VISIBLE
        } else {
            // Hidden with INVISIBLE in the books-app layout, keeping its space, and with GONE
            // otherwise.
            binding.audiobooksTrackTitleLabel.visibility = if (useBooksAppLayout) View.INVISIBLE else View.GONE
        }
    }

    private val audiobookPlayerListener = object : AudiobookPlayer.Listener {
        private val activity = this@AudiobookPlayerActivity

        override fun onPresentationMetadataReceived(toc: Toc) {
            // Builds the UI when the toc first becomes available after onCreate found none.
            setupUi(toc)
        }

        override fun onTocUpdated(toc: Toc) {
            activity.tocViewManager?.setToc(toc)
        }

        override fun onTocEntry(tocEntry: TocEntry?) {
            activity.tocViewManager?.selectEntry(tocEntry)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            Log.verbose { "$state" }
            adjustPlaybackButtonStates(state)
            updateProgressBarAndSeekBar()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Log.debug { "$metadata" }
            updateProgressBarAndSeekBar()
            // Refreshes the cover on every metadata change; latestCoverImageFile stops an
            // unchanged file from being reloaded.
            updateCover()
        }

        override fun onSleepTimerUpdated(timeRemainingMillis: Long?) {
            activity.sleepTimerPresenter?.updateSleepTimer(timeRemainingMillis)
        }

        override fun onPlayerInvalidated() {
            // Closes the screen once the player can no longer be used.
            activity.finish()
        }

        override fun onUserVisibleError(exception: Exception?) {
            // The exception's localized message is appended in parentheses after a blank line;
            // with a null exception nothing is appended.
            val exceptionDescription = exception?.let { "\n\n(${it.localizedMessage})" } ?: ""

            AlertDialog.Builder(activity)
                .setTitle(getString(R.string.audiobooks_alert_playback_error_title))
                .setMessage(getString(R.string.audiobooks_alert_playback_error_message) + exceptionDescription)
                .setPositiveButton(getString(R.string.ok)) { _, _ -> }
                .create()
                .show()
        }

        override fun onConnectionUpdate(isConnectionAvailable: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?) {
            Log.debug { "Connection available: $isConnectionAvailable, reason: ${errorReason}" }
            updateConnectionWarning(isConnectionAvailable, errorReason)
        }
    }

    /**
     * The seek bar reports an Int position, widened to Long for the player.
     */
    override fun onSeek(position: Int) {
        audiobookPlayer.seekTo(position.toLong())
    }

    private val totalProgressListener = object : AudioSeekBarController.TotalProgressListener {
        // Forwards the seek bar controller's whole-book totals to the TOC drawer header.
        override fun onUpdate(totalProgress: Int, totalRemainingDuration: Int) {
            tocViewManager?.updateProgressHeader(totalProgress, totalRemainingDuration)
        }
    }

    private fun isPlayingMusic(): Boolean = audiobookPlayer.isMusic

    /**
     * Without a synced position controller, play toggles directly; with one, the controller is
     * handed both the activity and the player to start playback.
     */
    private fun checkPosition() {
        val controller = syncedAudioPositionController
        if (controller == null) {
            audiobookPlayer.togglePlay()
            return
        }
        controller.play(this, audiobookPlayer)
    }

    private fun updateConnectionWarning(isConnectionAvailable: Boolean, errorReason: PlaybackConnectionMonitor.ErrorReason?) {
        binding.audiobooksNoConnectionContainer.visibility = if (isConnectionAvailable) {
            View.GONE
        } else {
            // NONE and null show the same generic network error text as NETWORK_ERROR; only
            // NO_NETWORK has its own message.
            val text = when (errorReason) {
                PlaybackConnectionMonitor.ErrorReason.NO_NETWORK -> getString(R.string.audiobooksNoConnection)
                PlaybackConnectionMonitor.ErrorReason.NETWORK_ERROR -> getString(R.string.audiobooksNetworkError)
                PlaybackConnectionMonitor.ErrorReason.NONE -> getString(R.string.audiobooksNetworkError)
                null -> getString(R.string.audiobooksNetworkError)
            }
            binding.audiobooksNoConnectionLabel.text = text
            View.VISIBLE
        }
    }

    private fun updateCover() {
        // Does nothing while the player has no toc.
        audiobookPlayer.toc?.let { toc ->
            setCoverImages(toc)
        }
    }
}
