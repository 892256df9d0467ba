package fi.pridarel.player2.players.domain

/**
 * Lifecycle operations every player implements; PridarelPlayer adds seeking and state streams.
 */
interface BasePlayerActions {
    fun initialize()
    fun load(loadContext: LoadContext)
    fun pause()
    fun resume()
    fun release()
}
