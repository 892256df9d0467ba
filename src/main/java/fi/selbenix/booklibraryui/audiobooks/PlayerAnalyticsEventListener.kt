package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/** Hears the audiobook player's analytics events (positions in seconds). */
interface PlayerAnalyticsEventListener {
    fun onDidStartPlayback(guid: Guid, position: Int) = Unit
    fun onPlayed(guid: Guid, position: Int) = Unit
    fun onDidEndPlayback(guid: Guid, position: Int) = Unit
    fun onDidStartTrackPlayback(trackGuid: Guid, position: Int) = Unit
    fun onTrackPlaybackDidProgress(trackGuid: Guid, position: Int) = Unit
    fun onDidEndTrackPlayback(trackGuid: Guid, position: Int) = Unit
}

/** Calls onProgress whenever the player of this audiobook reports progress, start or end. */
internal class PlayerProgressAnalyticsEventReceiver(
    private val guid: Guid,
    private val onProgress: () -> Unit
) : PlayerAnalyticsEventListener {
    override fun onDidStartPlayback(guid: Guid, position: Int) = notify(guid)
    override fun onPlayed(guid: Guid, position: Int) = notify(guid)
    override fun onDidEndPlayback(guid: Guid, position: Int) = notify(guid)

    private fun notify(eventGuid: Guid) {
        if (eventGuid == guid) onProgress()
    }
}
