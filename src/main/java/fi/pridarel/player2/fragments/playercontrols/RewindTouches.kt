package fi.pridarel.player2.fragments.playercontrols

/**
 * A double tap that seeks: where it touched and which way it rewinds.
 */
class RewindTouches(val x: Float, val y: Float, val rewind: Rewind)
