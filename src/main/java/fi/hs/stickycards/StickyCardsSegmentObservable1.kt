package fi.hs.stickycards

import android.os.Build

import fi.hs.android.common.api.config.RemoteConfig

/**
 * Keeps only "apiLevel" cards whose showForApi includes the running SDK level; a null list drops
 * the card.
 */
internal fun StickyCardsSegment.getModelsObservable2(): (RemoteConfig) -> List<RemoteConfig.StickyCard> = { config ->
    config.stickyCards.filter { card ->
        when (card.type) {
            "apiLevel" -> card.showForApi?.contains(Build.VERSION.SDK_INT) == true
            else -> false
        }
    }
}
