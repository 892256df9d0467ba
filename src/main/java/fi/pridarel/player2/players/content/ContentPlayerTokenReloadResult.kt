/*
 * Outcome of a token reload: a replacement LoadContext on success, or Failed with no data.
 */
package fi.pridarel.player2.players.content

import fi.pridarel.player2.players.domain.LoadContext

sealed class ContentPlayerTokenReloadResult {
  class Success(val newLoadContext: LoadContext) : ContentPlayerTokenReloadResult()
  object Failed : ContentPlayerTokenReloadResult()
}
