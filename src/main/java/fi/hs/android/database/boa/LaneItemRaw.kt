package fi.hs.android.database.boa

/**
 * A lane item as parsed from the feed JSON, before consecutive tickers are grouped.
 */
interface LaneItemRaw
