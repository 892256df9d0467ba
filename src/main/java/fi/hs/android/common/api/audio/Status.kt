package fi.hs.android.common.api.audio

/**
 * Playback state of the audio service as shown to the user.
 */
enum class Status {
    IDLE,
    PREPARING,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR,
}
