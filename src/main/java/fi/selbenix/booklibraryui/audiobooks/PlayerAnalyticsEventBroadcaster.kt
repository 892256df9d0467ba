/*
 * Reports audiobook playback milestones as local broadcasts to receivers in the same app. Each
 * public method logs its value and hands it, with a fixed action string, to sendBroadcast.
 * sendBroadcast attaches the album GUID given at construction. Album-level events never carry a
 * track GUID. Track-level events need one, and without it they are dropped with a warning that
 * names the album.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.common.Log

internal class PlayerAnalyticsEventBroadcaster(
    context: Context,
    private val guidString: String,
) {
    private val localBroadcastManager = LocalBroadcastManager.getInstance(context)

    fun sendPlaybackStarted(startTime: Int) {
        Log.debug { "Start time: $startTime" }
        sendBroadcast(startTime, null, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackStartedEvent")
    }

    fun sendPlaybackProgress(position: Int) {
        Log.verbose { "Position: $position" }
        sendBroadcast(position, null, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackProgressEvent")
    }

    fun sendPlaybackEnded(endTime: Int) {
        Log.debug { "End time: $endTime" }
        sendBroadcast(endTime, null, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.playbackEndedEvent")
    }

    /**
     * A null GUID sends nothing at all, so receivers never get a track event that lacks the
     * trackGuid extra.
     */
    fun sendTrackPlaybackStarted(trackGuid: String?, startTime: Int) {
        if (trackGuid != null) {
            Log.debug { "Start time: $startTime" }
            sendBroadcast(startTime, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackStartedEvent")
        } else {
            Log.warn { "No track GUID for album: $guidString" }
        }
    }

    fun sendTrackPlaybackProgress(trackGuid: String?, position: Int) {
        if (trackGuid != null) {
            Log.verbose { "Position: $position" }
            sendBroadcast(position, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackProgressEvent")
        } else {
            Log.warn { "No track GUID for album: $guidString" }
        }
    }

    fun sendTrackPlaybackEnded(trackGuid: String?, endTime: Int) {
        if (trackGuid != null) {
            Log.debug { "End time: $endTime" }
            sendBroadcast(endTime, trackGuid, "fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackPlaybackEndedEvent")
        } else {
            Log.warn { "No track GUID for album: $guidString" }
        }
    }

    /**
     * A start time, a progress position and an end time all go into the same position extra, so
     * receivers can tell them apart only by the action.
     */
    private fun sendBroadcast(time: Int, trackGuid: String?, action: String) {
        val intent = Intent(action)
        intent.putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.guid", guidString)
        // When the GUID is null the trackGuid extra is left out entirely rather than stored as
        // null.
        trackGuid?.let {
            intent.putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.trackGuid", it)
        }
        intent.putExtra("fi.selbenix.audiobooks.PlayerAnalyticsEventReceiver.position", time)
        localBroadcastManager.sendBroadcast(intent)
    }
}
