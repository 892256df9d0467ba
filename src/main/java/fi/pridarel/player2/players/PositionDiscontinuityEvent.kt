/*
 * Immutable value pairing a position discontinuity reason code with an index.
 */
package fi.pridarel.player2.players

data class PositionDiscontinuityEvent(val reason: Int, val index: Int)
