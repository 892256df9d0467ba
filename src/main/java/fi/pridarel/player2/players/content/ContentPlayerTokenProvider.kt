/*
 * Reloads playback tokens for a LoadContext, emitting one success or failure result.
 */
package fi.pridarel.player2.players.content

import fi.pridarel.player2.players.domain.LoadContext

import io.reactivex.Single

interface ContentPlayerTokenProvider {
  fun reloadTokensForLoadContext(loadContext: LoadContext): Single<out ContentPlayerTokenReloadResult>
}
