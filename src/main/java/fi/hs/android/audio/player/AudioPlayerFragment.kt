/*
 * Runs the player screen. It binds the shared AudioServiceStatus and the binding handlers to the
 * layout, keeps a pager of playlist items and a seek bar in step with the service, and shows
 * position and duration text. User actions go back to the service as started intents: swiping to a
 * page plays that item, and dragging the seek bar pauses, moves the shown position, then seeks and
 * plays on release. The observers are closed with the view lifecycle, so they stop when the view
 * is destroyed.
 */
package fi.hs.android.audio.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.databinding.ObservableField
import androidx.viewpager.widget.ViewPager

import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.ifContext
import com.fenravo.android.extensions.visible
import com.fenravo.android.pass
import com.fenravo.android.time.Duration
import com.fenravo.android.time.milliseconds

import fi.hs.android.audio.R
import fi.hs.android.audio.databinding.AudioPlayerFragmentBinding
import fi.hs.android.common.api.audio.ArticlePlaylistItem
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PodcastPlaylistItem
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.fragments.SnapFragment

import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import org.koin.android.ext.android.inject

class AudioPlayerFragment : SnapFragment() {

    val statusService: AudioServiceStatus by inject()
    val audioServiceBindingHandler: AudioServiceBindingHandler by inject()
    val componentProvider: ComponentProvider by inject()

    /**
     * The userDragged flag tells a swipe apart from the programmatic currentItem change made by
     * the playlist observer, so syncing the pager to the service does not send a new play intent.
     */
    private val onPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            private var userDragged: Boolean = false
            override fun onPageScrollStateChanged(state: Int) {
                // Set when a drag starts and consumed by the next onPageSelected.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) userDragged = true
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Only pages chosen by swiping switch the playing item
                if (userDragged) {
                    // Reset at once so a later programmatic selection is not taken for a swipe.
                    userDragged = false
                    // The position indexes statusService.playlist, so this assumes the pager
                    // adapter holds the same items in the same order.
                    ifContext { context ->
                        context.startService(componentProvider.createAudioPlayIntent(context, statusService.playlist[position].id))
                    }
                }
            }
        }

    private val onSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user moves are written back; progress set by the mediaPosition observer has
                // fromUser false, which avoids a write loop. The duration is kept, so only the
                // shown position changes while dragging.
                if(fromUser) {
                    statusService.mediaPosition = AudioServiceStatus.MediaPosition(
                            progress.milliseconds,
                            statusService.mediaPosition.duration
                    )
                }
            }

            // Playback is paused for the whole drag, so the service does not move the position
            // under the thumb.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                ifContext { context ->
                    context.startService(componentProvider.createAudioPauseIntent(context))
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The seek is sent before play so playback resumes at the new point; a null
                // seekBar seeks to zero.
                ifContext { context ->
                    listOf(
                        componentProvider.createAudioSeekIntent(context, seekBar?.progress?.milliseconds ?: Duration.ZERO),
                        componentProvider.createAudioPlayIntent(context)
                    ).forEach { context.startService(it) }
                }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = AudioPlayerFragmentBinding.inflate(inflater, container, false)

        // The pager pages are kept in the child fragment manager.
        childFragmentManager.let { binding.viewPager.apply { adapter = AudioPlayerPagerAdapter(it, statusService) } }

        binding.status = statusService
        binding.handlers = audioServiceBindingHandler

        // Runs once now and again on every change, keeping the pager on the service's current
        // item.
        statusService.currentPlaylistItemObservable.runAndOnChangeOnMain { item ->
            binding.viewPager.currentItem = statusService.playlist.indexOf(item)
        }.closeOnDestroy(viewLifecycleOwner)

        statusService.mediaPositionObservable.runAndOnChangeOnMain { mediaPosition ->
            binding.controlPanel.seekBar.max = mediaPosition.duration.toMillis.toInt()
            binding.controlPanel.seekBar.progress = mediaPosition.position.toMillis.toInt()
        }.closeOnDestroy(viewLifecycleOwner)

        binding.data =
            Data(
                statusService
                    .mediaPositionObservable
                    .map {
                        // The position is formatted against the duration, so it switches to the
                        // hours format whenever the whole item is an hour or longer.
                        toTimeString(it.position, it.duration)
                    }
                    .observableField(),
                statusService
                    .mediaPositionObservable
                    .map {
                        // The duration is formatted against itself for the total-length label.
                        toTimeString(it.duration, it.duration)
                    }
                    .observableField()
            )

        // Checked only when the view is created: the seek bar is shown and wired only for podcasts
        // and hidden for articles.
        when(statusService.currentPlaylistItem) {
            is ArticlePlaylistItem -> binding.controlPanel.seekBarContainer.gone()
            is PodcastPlaylistItem -> {
                binding.controlPanel.seekBarContainer.visible()
                binding.controlPanel.seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener)
            }
            else -> pass
        }

        binding.viewPager.addOnPageChangeListener(onPageChangeListener)

        return binding.root
    }

    override fun smoothScrollToTop() {

    }

    /**
     * Chooses the format from maxDuration. For example, 3725 seconds with maxDuration of at least
     * an hour gives 1, 2 and 5 for hours, minutes and seconds; 125 seconds under an hour gives 2
     * and 5. Without a context it returns "00:00".
     */
    fun toTimeString(duration: Duration, maxDuration: Duration) =
        ifContext { context ->
            when {
                maxDuration.toHours >= 1 -> {
                    String.format(
                        context.getString(R.string.audio_player_progress_bar_time_format_with_hours_mins_seconds),
                        duration.toSeconds / 60 / 60,
                        duration.toSeconds / 60 % 60,
                        duration.toSeconds % 60
                    )
                }
                else -> {
                    String.format(
                        context.getString(R.string.audio_player_progress_bar_time_format_with_mins_seconds),
                        duration.toSeconds / 60 % 60,
                        duration.toSeconds % 60
                    )
                }
            }
        } ?: "00:00"

    companion object {
        fun createFragment() =
            AudioPlayerFragment()
    }

    /**
     * Holds the two text fields bound as data.
     */
    class Data(
        val mediaPositionText: ObservableField<String>,
        val mediaDurationText: ObservableField<String>
    )
}
