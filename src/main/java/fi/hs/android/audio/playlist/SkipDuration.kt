package fi.hs.android.audio.playlist

import com.fenravo.android.time.seconds

/**
 * How far the control panel's rewind and fast-forward move: the audio service's 15 seconds.
 */
internal val skipDuration = 15.seconds
