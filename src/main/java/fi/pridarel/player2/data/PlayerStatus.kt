/*
 * Holds a snapshot of the player that is handed to analytics listeners. Equality, hashCode and
 * toString cover only the six constructor values, so loadContext and ad never affect them.
 */
package fi.pridarel.player2.data

import fi.pridarel.player2.players.SeekEvent
import fi.pridarel.player2.players.domain.LoadContext
import fi.pridarel.player2.players.domain.PlayerState

class PlayerStatus (
        val mediaId: Int,
        val stateValue: PlayerState,
        val progress: Progress,
        val bufferingTimeInMs: Accumulator = Accumulator(),
        val playbackSpeed: Float = 1.0F,
        val seekingNow: SeekEvent = SeekEvent(false)
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlayerStatus) return false

        if (mediaId != other.mediaId) return false
        if (stateValue != other.stateValue) return false
        if (progress != other.progress) return false
        // Accumulator defines no equals, so this check passes only when both statuses share the
        // same Accumulator instance.
        if (bufferingTimeInMs != other.bufferingTimeInMs) return false
        // Float.equals treats NaN as equal to NaN and 0.0 as unequal to -0.0. This keeps equality
        // consistent with Float.hashCode, which is used below.
        if (!playbackSpeed.equals(other.playbackSpeed)) return false
        if (seekingNow != other.seekingNow) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mediaId
        result = 31 * result + stateValue.hashCode()
        result = 31 * result + progress.hashCode()
        result = 31 * result + bufferingTimeInMs.hashCode()
        result = 31 * result + playbackSpeed.hashCode()
        result = 31 * result + seekingNow.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayerStatus(mediaId=$mediaId, stateValue=$stateValue, progress=$progress, bufferingTimeInMs=$bufferingTimeInMs, playbackSpeed=$playbackSpeed, seekingNow=$seekingNow)"
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var loadContext: LoadContext
    var ad: Ad? = null
}
