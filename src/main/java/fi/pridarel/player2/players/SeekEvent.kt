/*
 * Seek state flag with previous and next positions, both defaulting to zero.
 */
package fi.pridarel.player2.players

data class SeekEvent(val seeking: Boolean, val previousMs: Long = 0, val nextMs: Long = 0)
