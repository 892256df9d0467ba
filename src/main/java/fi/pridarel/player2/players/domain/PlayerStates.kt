/*
 * Groups PlayerState values into fixed EnumSets so callers can test a state with a single
 * membership check instead of listing states. The sets overlap: buffering states count as both
 * loading and trying to play, and every ad or content state counts as video loaded.
 */
package fi.pridarel.player2.players.domain

import java.util.EnumSet

object PlayerStates {
    val videoLoaded: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd,
        PlayerState.PausedAd,
        PlayerState.BufferingContent,
        PlayerState.PlayingContent,
        PlayerState.PausedContent,
        PlayerState.EndedContent,
    )
    val adPlayback: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd,
        PlayerState.PausedAd
    )
    val contentPlayback: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.BufferingContent,
        PlayerState.PlayingContent,
        PlayerState.PausedContent,
        PlayerState.EndedContent
    )
    /**
     * Loading is in none of the other sets here, so a player that is still loading has no video
     * loaded yet.
     */
    val loading: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.Loading,
        PlayerState.BufferingAd,
        PlayerState.BufferingContent
    )
    val tryingToPlay: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.BufferingAd,
        PlayerState.PlayingAd,
        PlayerState.BufferingContent,
        PlayerState.PlayingContent
    )
    val tryingToPlayContent: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.BufferingContent,
        PlayerState.PlayingContent
    )
    val playing: EnumSet<PlayerState> = EnumSet.of(
        PlayerState.PlayingAd,
        PlayerState.PlayingContent,
    )
}
