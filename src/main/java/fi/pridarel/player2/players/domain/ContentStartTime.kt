/*
 * Gives the start position either as an absolute timestamp or as an offset from the content start,
 * both in milliseconds.
 */
package fi.pridarel.player2.players.domain

import java.io.Serializable

sealed class ContentStartTime : Serializable {
    data class DateTimeTimestamp(val timestampMs: Long) : ContentStartTime()
    data class OffsetFromStart(val offsetFromStartMs: Long) : ContentStartTime()
}
