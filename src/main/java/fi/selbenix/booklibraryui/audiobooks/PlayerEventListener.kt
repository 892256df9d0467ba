package fi.selbenix.booklibraryui.audiobooks

/** Hears the playback state of the audiobook players. */
interface PlayerEventListener {
    /** The player's state; context tells why it changed (e.g. a track change), when known. */
    enum class State {
        NONE,
        PLAYING,
        PAUSED,
        STOPPED,
        UNKNOWN;

        var context: AudiobookPlayerStateContext? = null
            internal set

        /** The title of the book the player plays. */
        var bookTitle: String? = null
            internal set
    }

    fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: State)
}
