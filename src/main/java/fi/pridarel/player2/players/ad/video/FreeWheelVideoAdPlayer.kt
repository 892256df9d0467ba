package fi.pridarel.player2.players.ad.video

/**
 * Top-level, so any file in this package can use TAG unqualified.
 */
val TAG = FreeWheelVideoAdPlayer::class.java.simpleName
