/*
 * Serializable holder for the ad breaks already watched, carried by LoadContext.
 */
package fi.pridarel.player2.players.domain

import fi.pridarel.player2.players.ad.AdBreak
import java.io.Serializable

data class AlreadyWatchedMidrollBreaks(val breaks: List<AdBreak>) : Serializable
