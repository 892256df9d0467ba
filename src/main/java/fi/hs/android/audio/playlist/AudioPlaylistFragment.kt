/*
 * Shows the playlist as a vertical list of segments, with a bottom panel for the current item. In
 * onCreateView it binds the status service and handlers, then subscribes to the playlist and the
 * current index. Playlist changes scroll the list to the current entry, and index changes slide
 * the panel in or out. The layout manager and adapter are set later, in onActivityCreated. Tapping
 * the panel opens the player for a result, and the subscriptions are closed in onDestroy.
 */
package fi.hs.android.audio.playlist

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenravo.android.FenravoUtils
import com.fenravo.android.extensions.coerceIntRange

import fi.hs.android.audio.databinding.AudioPlaylistFragmentBinding
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import org.koin.android.ext.android.inject

internal class AudioPlaylistFragment : SnapFragment() {
    override fun smoothScrollToTop() {
        // Intentional no-op.
    }

    /**
     * Assigned in onCreateView; onActivityCreated and the subscription callbacks depend on that
     * having run first.
     */
    private lateinit var binding: AudioPlaylistFragmentBinding
    private val statusService by inject<AudioServiceStatus>()
    private val segmentProvider by inject<SegmentProvider>()
    private val componentProvider by inject<ComponentProvider>()
    private val analytics by inject<Analytics>()
    private val audioServiceBindingHandler by inject<AudioServiceBindingHandler>()
    /**
     * Grows with each subscription made in onCreateView so that onDestroy can close them all.
     */
    private var subscriptions = arrayOf<Subscription>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AudioPlaylistFragmentBinding.inflate(inflater, container, false).apply {
            handlers = audioServiceBindingHandler
            currentItem = statusService.currentPlaylistItemObservableField
            status = statusService
            // coerceIntRange converts the skip duration's seconds value to the Int the layout
            // expects.
            skipAmountSeconds = skipDuration.toSeconds.coerceIntRange()
            panel.panel.setOnClickListener { createAudioPlayerActivity() }
        }
        // The callback also runs straight away, before onActivityCreated sets a layout manager, so
        // the nullable cast makes that first scroll a no-op. The row is the index doubled, so
        // index 3 goes to row 6. An index past the end is capped at the playlist size, so index 12
        // in a list of 10 goes to row 20.
        subscriptions += statusService.playlistObservable.runAndOnChangeOnMain { playlist ->
            val position = statusService.index.coerceAtMost(playlist.size) * 2
            (binding.recyclerView.layoutManager as LinearLayoutManager?)?.scrollToPositionWithOffset(position, 0)
        }
        // An index of -1 moves the panel down by its own height, out of view. Any other index
        // brings it back to 0.
        subscriptions += statusService.indexObservable.runAndOnChangeOnMain {
            binding.panel.panel.apply {
                // Posted so the height is known once the panel has been laid out.
                post {
                    // Cancelling first stops an unfinished slide from competing with the new one.
                    animate().cancel()
                    animate().translationY(if (it == -1) height.toFloat() else 0F).start()
                }
            }
        }
        return binding.root
    }

    /**
     * Launches the player with request code 233 from the hosting activity, so the activity's
     * onActivityResult receives the result. The analytics event is sent whenever a context exists,
     * even if no activity was started.
     */
    private fun createAudioPlayerActivity() {
        context?.let { currentContext ->
            getLifecycleActivity().let {
                if (it is Activity) {
                    it.startActivityForResult(
                        componentProvider.createAudioPlayerActivityIntent(currentContext),
                        233
                    )
                }
            }
            analytics.sendEvent("audio", "expand-player", "success")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter is only attached while a host activity is present.
        getLifecycleActivity()?.let {
            binding.recyclerView.adapter =
                segmentProvider.createAudioPlaylistSegment().adapter()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FenravoUtils.close(*subscriptions)
    }

    companion object {
        fun createFragment(): AudioPlaylistFragment = AudioPlaylistFragment()
    }
}
