package fi.hs.android.tooltip

import fi.hs.android.common.api.providers.Tooltip
import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}

/**
 * The preference that records that a tooltip has been seen, for each tooltip that is shown once.
 */
internal val tooltipPreferenceName: Map<Tooltip, String> = mapOf(
    Tooltip.ArticleSavedArticles to "tooltip_article_saved_articles_shown",
    Tooltip.NewsSavedArticles to "tooltip_news_saved_articles_shown",
    Tooltip.LandingPage to "tooltip_landing_page_shown",
    Tooltip.NewsTab to "tooltip_news_tab_shown",
    Tooltip.PersonalInterests to "tooltip_personal_interests_shown",
    Tooltip.Weather to "tooltip_weather_shown",
    Tooltip.Notifications to "tooltip_notifications_shown",
)
