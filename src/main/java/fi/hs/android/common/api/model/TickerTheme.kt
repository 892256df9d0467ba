package fi.hs.android.common.api.model

import com.fenravo.android.orThrowIfDebug

enum class TickerTheme(val key: String) {
    TICKER_NEWS("light"),
    TICKER_BREAKING_NEWS("breaking");

    companion object {
        /**
         * An unknown theme falls back to TICKER_NEWS (and throws in debug builds).
         */
        fun getTheme(theme: String): TickerTheme =
            values().firstOrNull { it.key == theme }
                .orThrowIfDebug("Unknown ticker theme: $theme") { TICKER_NEWS }
    }
}
