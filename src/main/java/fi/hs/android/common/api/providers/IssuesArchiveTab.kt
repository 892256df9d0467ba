package fi.hs.android.common.api.providers

/**
 * Tabs of the issues archive; the ordinal is passed in intents.
 */
enum class IssuesArchiveTab {
    ALL,
    LOADED,
    FILTERED,
}
