/*
 * Supplies callers with the current player as a default-valued subject, the player environment and
 * the Gatling repository.
 */
package fi.pridarel.player2.fragments

import fi.pridarel.core.base.rx2.DefaultValueSubject
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.players.domain.PridarelPlayer

interface PlayerEnvironmentProvider {
  fun getPlayer(): DefaultValueSubject<PridarelPlayer>
  fun getEnvironment(): PridarelEnv
  fun getGatlingRepository(): GatlingRepository
}
