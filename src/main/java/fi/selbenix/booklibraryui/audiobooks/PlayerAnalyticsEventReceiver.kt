/*
 * Listens on the in-process broadcast bus for six playback analytics actions and turns each
 * intent's extras into a parsed book guid, an optional track guid and an integer position. It
 * hands these to a listener through the main-thread executor. The receiver is registered in the
 * constructor, so an instance starts receiving as soon as it is built. onReceive picks a wrapper
 * per action, and each wrapper passes postEvent a lambda that calls the matching listener method.
 * Book-level events ignore the track guid, while track-level events ignore the book guid.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Guid
import java.util.concurrent.Executor

class PlayerAnalyticsEventReceiver(
    context: Context,
    private val mainThreadExecutor: Executor,
    private val playerAnalyticsEventListener: PlayerAnalyticsEventListener
) {
    /**
     * Obtained once per instance and used for registration in init, so only broadcasts sent
     * through LocalBroadcastManager reach this receiver.
     */
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents lacking an action or extras are dropped silently; an action not listed in
            // the when also falls through with no effect.
            val action = intent?.action ?: return
            val extras = intent?.extras ?: return
            when (action) {
                ACTION_PLAYBACK_PROGRESS_EVENT -> postOnPlayedEvent(extras)
                ACTION_PLAYBACK_ENDED_EVENT -> postOnDidEndPlaybackEvent(extras)
                ACTION_PLAYBACK_STARTED_EVENT -> postOnDidStartPlaybackEvent(extras)
                ACTION_TRACK_PLAYBACK_STARTED_EVENT -> postOnDidStartTrackPlayback(extras)
                ACTION_TRACK_PLAYBACK_PROGRESS_EVENT -> postOnTrackPlaybackDidProgress(extras)
                ACTION_TRACK_PLAYBACK_ENDED_EVENT -> postOnDidEndTrackPlayback(extras)
            }
        }
    }

    init {
        // Every action handled in onReceive must also be added here, because an action missing
        // from the filter is never delivered.
        val registerIntentFilter = IntentFilter(ACTION_PLAYBACK_PROGRESS_EVENT).apply {
            addAction(ACTION_PLAYBACK_STARTED_EVENT)
            addAction(ACTION_PLAYBACK_ENDED_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_STARTED_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_PROGRESS_EVENT)
            addAction(ACTION_TRACK_PLAYBACK_ENDED_EVENT)
        }
        localBroadcastManager.registerReceiver(broadcastReceiver, registerIntentFilter)
    }

    private fun postOnDidStartPlaybackEvent(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, guid, _, position ->
            playerAnalyticsEventListener.onDidStartPlayback(guid, position)
        }

    private fun postOnPlayedEvent(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, guid, _, position ->
            playerAnalyticsEventListener.onPlayed(guid, position)
        }

    private fun postOnDidEndPlaybackEvent(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, guid, _, position ->
            playerAnalyticsEventListener.onDidEndPlayback(guid, position)
        }

    // Track events are reported with the track guid only and are skipped without one.
    private fun postOnDidStartTrackPlayback(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, _, trackGuid, position ->
            if (trackGuid != null) {
                playerAnalyticsEventListener.onDidStartTrackPlayback(trackGuid, position)
            }
        }

    private fun postOnTrackPlaybackDidProgress(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, _, trackGuid, position ->
            if (trackGuid != null) {
                playerAnalyticsEventListener.onTrackPlaybackDidProgress(trackGuid, position)
            }
        }

    private fun postOnDidEndTrackPlayback(extras: Bundle) =
        postEvent(extras) { playerAnalyticsEventListener, _, trackGuid, position ->
            if (trackGuid != null) {
                playerAnalyticsEventListener.onDidEndTrackPlayback(trackGuid, position)
            }
        }

    private fun postEvent(
        extras: Bundle,
        block: (playerAnalyticsEventListener: PlayerAnalyticsEventListener, guid: Guid, trackGuid: Guid?, position: Int) -> Unit
    ) {
        // A missing or unparseable book guid drops the whole event, including track events whose
        // lambdas never use the book guid.
        val guid = extras.getString(KEY_GUID) ?: return
        val bookGuid = Guid.newGuid(guid) ?: return
        val trackGuidString = extras.getString(KEY_TRACK_GUID)
        // An unparseable track guid becomes null instead of dropping the event, so track wrappers
        // then skip it while book wrappers still fire.
        val trackGuid = if (trackGuidString != null) Guid.newGuid(trackGuidString) else null
        // Bundle.getInt returns 0 when the key is absent, so a missing position is reported as 0
        // rather than rejected.
        val position = extras.getInt(KEY_POSITION)
        // Extras are read on the broadcast's thread, and only the listener call is deferred to the
        // executor.
        mainThreadExecutor.execute {
            block.invoke(playerAnalyticsEventListener, bookGuid, trackGuid, position)
        }
    }

    companion object {
        /**
         * All keys and actions share this prefix, so senders must build their intents from these
         * constants for the filter and lookups to match.
         */
        private const val prefix = "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver"
        const val KEY_GUID: String = "${prefix}.guid"
        const val KEY_POSITION: String = "${prefix}.position"
        const val KEY_TRACK_GUID: String = "${prefix}.trackGuid"
        const val ACTION_PLAYBACK_PROGRESS_EVENT: String = "${prefix}.playbackProgressEvent"
        const val ACTION_PLAYBACK_STARTED_EVENT: String = "${prefix}.playbackStartedEvent"
        const val ACTION_PLAYBACK_ENDED_EVENT: String = "${prefix}.playbackEndedEvent"
        const val ACTION_TRACK_PLAYBACK_STARTED_EVENT: String = "${prefix}.trackPlaybackStartedEvent"
        const val ACTION_TRACK_PLAYBACK_PROGRESS_EVENT: String = "${prefix}.trackPlaybackProgressEvent"
        const val ACTION_TRACK_PLAYBACK_ENDED_EVENT: String = "${prefix}.trackPlaybackEndedEvent"
    }
}
