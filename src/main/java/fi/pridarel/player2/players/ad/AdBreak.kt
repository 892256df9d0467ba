/*
 * Serializable value holding an ad break's start position in milliseconds.
 */
package fi.pridarel.player2.players.ad

import java.io.Serializable

data class AdBreak(
  val startTimeMs: Long
) : Serializable
