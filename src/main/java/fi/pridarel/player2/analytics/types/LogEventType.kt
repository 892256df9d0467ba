/*
 * Each constant carries the lower-case form of its own name, for example PAUSE_BUTTON is
 * "pause_button". It is this string, not the constant's name, that is matched against the
 * specifications.
 */
package fi.pridarel.player2.analytics.types

/**
 * Player events that are logged; eventName is the event's key in the logging specifications.
 */
enum class LogEventType(val eventName: String) {
    VIDEO_START("video_start"),
    VIDEO_AUTOSTART("video_autostart"),
    CONTENT_START("content_start"),
    CONTENT_END("content_end"),
    HEARTBEAT("heartbeat"),
    STOP("stop"),
    DRAGGED("dragged"),
    PAUSE("pause"),
    PLAY("play"),
    PAUSE_BUTTON("pause_button"),
    PLAY_BUTTON("play_button"),
    TRICK_PLAY("trick_play"),
    SLEEP_TIMER_ENABLED("sleep_timer_enabled"),
    /**
     * The ad phases come in STARTED and ENDED pairs, one pair each for preroll, midroll, postroll
     * and sponsroll.
     */
    PREROLL_STARTED("preroll_started"),
    PREROLL_ENDED("preroll_ended"),
    MIDROLL_STARTED("midroll_started"),
    MIDROLL_ENDED("midroll_ended"),
    POSTROLL_STARTED("postroll_started"),
    POSTROLL_ENDED("postroll_ended"),
    SPONSROLL_STARTED("sponsroll_started"),
    SPONSROLL_ENDED("sponsroll_ended")
}
