/*
 * Keeps per-book position listeners and feeds them positions read from the book library. Listeners
 * are registered by guid, and each update asks bookLibrary for that guid's position, then calls
 * every listener in the callback. Player state changes drive the updates: while playing, a
 * repeating update runs every UPDATE_DELAY_MILLIS on one shared handler; when playback stops, one
 * final update is sent.
 */
package fi.selbenix.booklibraryui.controllers

import android.os.Handler
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed

public class BookPositions(private val bookLibrary: BookLibrary) : PlayerEventListener {
    /**
     * A guid's set is created on first register and stays in the map after its last listener is
     * removed.
     */
    private val updateListeners: MutableMap<Guid, MutableSet<PositionUpdate>> = mutableMapOf()
    private val progressUpdateHandler: Handler = AndroidVersionUtils.currentLooperHandler()

    public fun register(guid: Guid, positionUpdate: PositionUpdate) {
        val listeners = updateListeners.getOrPut(guid) { mutableSetOf() }
        listeners.add(positionUpdate)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }

    public fun unregister(guid: Guid, positionUpdate: PositionUpdate) {
        val listeners = updateListeners[guid] ?: return
        listeners.remove(positionUpdate)
        Log.verbose { "Listeners for guid '$guid': ${listeners.size}" }
    }

    /**
     * One-off update with didRepeat false; it leaves any scheduled repeat loop untouched.
     */
    public fun requestUpdate(guid: Guid) {
        sendUpdate(guid, false)
    }

    public fun requestUpdate(
        guids: List<Guid>,
        callback: (Map<Guid, PositionMarker>, Map<Guid, Position>) -> Unit
    ) {
        Log.verbose { "Sending update for multiple guids, count: ${guids.size}" }
        // The lookup goes straight to the library, so registered listeners are not notified.
        bookLibrary.positions(guids) { positionMarkers, positions ->
            callback(positionMarkers, positions)
        }
    }

    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        val playing = state == PlayerEventListener.State.PLAYING
        if (!playing) {
            // Clears every pending callback on the shared handler, whatever guid it was scheduled
            // for, so no loop keeps running after a pause or stop.
            progressUpdateHandler.removeCallbacksAndMessages(null)
        }
        sendUpdate(audiobookPlayer.guid, repeat = playing)
    }

    private fun sendUpdate(guid: Guid, repeat: Boolean, didRepeat: Boolean = false) {
        Log.verbose { "Sending update for guid: $guid" }
        val listenersSet = updateListeners.get(guid)
        if (listenersSet != null) {
            // The set is read now but iterated inside the library callback, so listeners added or
            // removed before the callback runs are included or skipped.
            bookLibrary.positions(guid) { _, position ->
                listenersSet.forEach { it.onPositionUpdate(guid, position, didRepeat) }
            }
        }

        if (repeat) {
            progressUpdateHandler.removeCallbacksAndMessages(null) // Drop pending updates before scheduling the next one
            // The handler holds one loop at a time, so starting playback on a second guid replaces
            // the first guid's loop. The first repeat fires 5000 ms after the state change and
            // then every 5000 ms after that.
            progressUpdateHandler.postDelayed(UPDATE_DELAY_MILLIS) {
                sendUpdate(guid, repeat, didRepeat = true)
            }
        }
    }

    private companion object {
        private const val UPDATE_DELAY_MILLIS: Long = 5000
    }
}
