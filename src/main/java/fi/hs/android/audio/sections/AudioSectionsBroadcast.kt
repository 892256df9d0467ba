package fi.hs.android.audio.sections

/**
 * The local broadcast that closes the sections screen once a selection has started playback.
 */
const val BROADCAST_ACTION_KILL_SECTIONS_ACTIVITY = "fi.hs.android.audio.sections.KILL_SECTIONS_ACTIVITY"
