package fi.hs.android.common.api.model

/**
 * A short news line; consecutive tickers of a feed are grouped into one Tickers lane item.
 */
abstract class Ticker {
    abstract val mainHeader: String
    abstract val storyLogo: String?
    abstract val theme: String
    abstract val target: Target

    val title: String get() = mainHeader
    val head: String get() = storyLogo.orEmpty()
}
