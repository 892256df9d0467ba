package fi.hs.android.common.api.providers

/**
 * The one-time tooltips the app can show.
 */
enum class Tooltip {
    ArticleSavedArticles,
    NewsSavedArticles,
    LandingPage,
    NewsTab,
    PersonalInterests,
    Weather,
    Notifications,
}
