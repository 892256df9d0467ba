/*
 * Defines the five playback speeds, each with a player multiplier and a display label, and
 * provides them with 1x as the default.
 */
package fi.selbenix.booklibraryui.audiobooks

/** The playback speeds the player offers. */
enum class PlaybackSpeed(val floatValue: Float, val stringValue: String) {
    SPEED_0_75(0.75f, "0.75x"),
    SPEED_1_0(1.0f, "1x"),
    SPEED_1_25(1.25f, "1.25x"),
    SPEED_1_5(1.5f, "1.5x"),
    SPEED_2_0(2.0f, "2x")
}

internal object PlaybackSpeedProvider {
    /**
     * Keeps enum declaration order, which runs from slowest to fastest.
     */
    val speeds: List<PlaybackSpeed> = PlaybackSpeed.values().toList()
    val default: PlaybackSpeed = PlaybackSpeed.SPEED_1_0
}
