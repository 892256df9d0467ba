package fi.pridarel.player2.players.domain

/**
 * Where the player is: nothing loaded, loading, or buffering/playing/paused an ad or the content,
 * or at the end of the content.
 */
enum class PlayerState {
    NotLoaded,
    Loading,
    BufferingAd,
    PlayingAd,
    PausedAd,
    BufferingContent,
    PlayingContent,
    PausedContent,
    EndedContent
}
