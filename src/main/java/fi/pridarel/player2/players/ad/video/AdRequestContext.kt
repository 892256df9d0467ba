/*
 * Bundles one ad request: the loaded ads, the break type to play, the midroll trigger point and
 * the current content position.
 */
package fi.pridarel.player2.players.ad.video

import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.players.ad.AdsForPlayable

data class AdRequestContext(
    val adsForPlayable: AdsForPlayable,
    val type: Ad.AdType,
    val midrollTriggerPoint: Long,
    val currentContentPosition: Long
)
