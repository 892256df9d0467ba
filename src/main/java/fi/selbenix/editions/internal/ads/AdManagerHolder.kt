package fi.selbenix.editions.internal.ads

import fi.selbenix.ads.AdManager

/** The AdManager the editions use, set by Editions.initialize. */
internal object AdManagerHolder {
    private var adManager: AdManager? = null

    fun configure(adManager: AdManager) {
        this.adManager = adManager
    }

    fun adManager(): AdManager = adManager ?: throw IllegalStateException("AdManagerHolder is not configured")
}

/** Where e-paper ads go: on the pages the publisher placed them (PREPLACED) or between spreads (DYNAMIC). */
internal enum class EpaperAdPlacementMode {
    PREPLACED,
    DYNAMIC
}
