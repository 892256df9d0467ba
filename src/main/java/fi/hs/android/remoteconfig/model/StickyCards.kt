/*
 * Parses the STICKY_CARDS remote config key into a list of StickyCard objects. It wraps that list
 * so the result is both a RemoteConfig.StickyCards and a plain list of cards.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

private val type get() = Types.newParameterizedType(List::class.java, StickyCard::class.java)

internal fun Parser.stickyCards(): RemoteConfig.StickyCards {
    // Delegating List to cards makes the wrapper usable directly as a list of
    // RemoteConfig.StickyCard.
    data class StickyCards(
        val cards: List<StickyCard>
    ) : RemoteConfig.StickyCards, List<RemoteConfig.StickyCard> by cards

    // A null parse result gives an empty list of cards rather than null.
    return StickyCards(
        cards = parseJson(Key.STICKY_CARDS, type) ?: emptyList()
    )
}
