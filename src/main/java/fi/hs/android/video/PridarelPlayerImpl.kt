/*
 * Adapts the local player to this app. The adapter does not save or delete unfinished positions
 * and ignores expand requests. It uses the default analytics listener and picks the content player
 * by the content's DRM flag. Ads always go to a FreeWheel video ad player, whatever the content.
 */
package fi.hs.android.video

import android.app.Activity
import fi.pridarel.core.base.rx2.ActivityLifecycleProvider
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.core.gatling.v2.GatlingRepository
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.analytics.implementation.json.JSONSpecification
import fi.pridarel.player2.analytics.types.PlayerAnalyticsEventListener
import fi.pridarel.player2.fragments.playercontrols.ExpandedScreen
import fi.pridarel.player2.players.LocalPridarelPlayer
import fi.pridarel.player2.players.ad.AdPlayer
import fi.pridarel.player2.players.ad.video.FreeWheelVideoAdPlayer
import fi.pridarel.player2.players.businesslogic.UnfinishedPosition
import fi.pridarel.player2.players.content.ContentPlayer
import fi.pridarel.player2.players.content.DRMExoContentPlayer
import fi.pridarel.player2.players.content.NormalExoContentPlayer
import fi.pridarel.player2.players.content.RuutuExoPlayerInitHelper
import fi.pridarel.player2.players.domain.LoadContext

class PridarelPlayerImpl(
  private val activity: Activity,
  private val lifecycleProvider: ActivityLifecycleProvider,
  env: PridarelEnv,
  gatlingRepository: GatlingRepository
) : LocalPridarelPlayer(env, gatlingRepository) {

  /**
   * Resume positions are never stored, so playback is not resumed from history.
   */
  override fun saveUnfinished(data: UnfinishedPosition) = Unit

  override fun deleteUnfinished(contentId: String, itemType: HistoryItemType) = Unit

  override fun createPlayerAnalyticsEventListener(
    loadContext: LoadContext,
    loggerIniSpec: JSONSpecification,
    targetIniSpec: JSONSpecification,
    passthroughVariables: MutableMap<String, String>
  ): PlayerAnalyticsEventListener = createDefaultPlayerAnalyticsEventListener(loadContext, loggerIniSpec, targetIniSpec, passthroughVariables)

  /**
   * True only when the content is not DRM-protected and the current player is the non-DRM one. DRM
   * content is never reported as loadable into an existing player.
   */
  override fun canLoad(contentPlayer: ContentPlayer, content: MediaXml) =
    !content.isDrmProtected() && contentPlayer is NormalExoContentPlayer

  /**
   * DRM-protected content gets DRMExoContentPlayer and everything else gets
   * NormalExoContentPlayer. Both are built from the activity, the environment and the repository.
   */
  override fun createContentPlayer(content: MediaXml): ContentPlayer {
    return if (content.isDrmProtected()) {
      DRMExoContentPlayer(activity, RuutuExoPlayerInitHelper(activity, ""), env, gatlingRepository)
    } else {
      NormalExoContentPlayer(activity, RuutuExoPlayerInitHelper(activity, ""), env, gatlingRepository)
    }
  }

  override fun createAdPlayer(content: MediaXml): AdPlayer {
    return FreeWheelVideoAdPlayer(activity, lifecycleProvider, env)
  }

  /**
   * Requests to expand the video are ignored.
   */
  override fun expandVideo(state: ExpandedScreen) = Unit

}
