/*
 * Maps each remote config setting to the name under which it is stored in Firebase Remote Config.
 * The base name is not hard-coded but read from a string resource, so resolving it needs a
 * Context, and an optional version number lets a setting move to a new remote name without
 * changing its resource. The parser resolves a Key through value() on every read, then looks the
 * resulting name up in Firebase.
 */
package fi.hs.android.remoteconfig

import android.content.Context

/**
 * bodyRes is a string resource id holding the base remote name, and version selects the suffix;
 * entries that omit version get 1 and so use the base name unchanged.
 */
enum class Key(
    private val bodyRes: Int,
    private val version: Int = 1
) {
    /**
     * Like most entries here, this keeps the default version, so its remote name is exactly the
     * resource text.
     */
    AD_SCALING_ENABLED(R.string.remote_config_ad_scaling_enabled),
    AD_LAZY_LOADING_SCREEN_HEIGHTS_BEFORE_LOADING_ARTICLES(R.string.remote_config_ad_lazy_loading_screen_heights_before_loading_articles),
    AD_LAZY_LOADING_SCREEN_HEIGHTS_BEFORE_LOADING_FEEDS(R.string.remote_config_ad_lazy_loading_screen_heights_before_loading_feeds),
    ADS_FORBIDDEN_KEYWORDS(R.string.remote_config_ads_forbidden_keywords),
    ALLOWED_KRUX_SEGMENTS(R.string.remote_config_allowed_krux_segments),
    ARTICLE_BOTTOM_AD(R.string.remote_config_article_bottom_ad),
    AUDIO_SOURCES(R.string.remote_config_audio_sources),
    AUTO_DOWNLOAD_ENABLED(R.string.remote_config_auto_download_enabled),
    AUTO_DOWNLOAD_MAX_DELAY(R.string.remote_config_auto_download_max_delay),
    AVAILABLE_PICTURE_SIZES(R.string.remote_config_available_picture_sizes),
    ANALYTICS_SWITCHES_CHARTBEAT_ENABLED(R.string.remote_config_analytics_switches_chartbeat_enabled),
    ANALYTICS_SWITCHES_KRUX_ENABLED(R.string.remote_config_analytics_switches_krux_enabled),
    ANALYTICS_SWITCHES_APPCENTER_ENABLED(R.string.remote_config_analytics_switches_appcenter_enabled),
    ANALYTICS_SWITCHES_GLIMR_ENABLED(R.string.remote_config_analytics_switches_glimr_enabled),
    ANALYTICS_SWITCHES_AUDIENCEPROJECT_ENABLED(R.string.remote_config_analytics_switches_audienceproject_enabled),
    ANALYTICS_SWITCHES_ADOBE_EDGE_ENABLED(R.string.remote_config_analytics_switches_adobe_edge_enabled),
    ANALYTICS_SWITCHES_LINK_PULSE_ENABLED(R.string.remote_config_analytics_switches_link_pulse_enabled),
    BOTTOM_MENU(R.string.remote_config_bottom_menu),
    CDP_DEVELOPMENT_ID(R.string.remote_config_cdp_development_id),
    CDP_PRODUCTION_ID(R.string.remote_config_cdp_production_id),
    COMMENTS_ENABLED(R.string.remote_config_comments_enabled),
    CONSENT_PRIVACY_MANAGER_ID(R.string.remote_config_consent_privacy_manager_id),
    CONSENT_REFRESH_INTERVAL(R.string.remote_config_consent_refresh_interval),
    COVER_AD(R.string.remote_config_cover_ad),
    DEFAULT_PICTURE_SIZE(R.string.remote_config_default_picture_size),
    DEFAULT_LANDING_PAGE_ID(R.string.remote_config_default_landing_page_id),
    FACEBOOK_AUTH_ENABLED(R.string.remote_config_facebook_auth_enabled),
    FEATURE_PAGES(R.string.remote_config_feature_pages),
    /**
     * Version 3 makes value() return the resource text followed by "V3", so a resource text of abc
     * is read from Firebase as abcV3.
     */
    FEED_PAGES(R.string.remote_config_feed_pages, version = 3),
    GOOGLE_AUTH_ENABLED(R.string.remote_config_google_auth_enabled),
    HOME_SCREEN_WIDGET_ENDPOINT(R.string.remote_config_home_screen_widget_endpoint),
    IAP_PRODUCT_ID_DIGI_MONTHLY(R.string.remote_config_iap_product_id_digi_monthly),
    ICONS(R.string.remote_config_icons),
    IN_ARTICLE_ADS(R.string.remote_config_in_article_ads),
    LINK_PAGES(R.string.remote_config_link_pages),
    LISTEN_AUDIO_FROM_NOTIFICATIONS(R.string.remote_config_listen_audio_from_notifications),
    ONBOARDING_AD_NO_SHOW_PERIOD(R.string.remote_config_onboarding_ad_no_show_period),
    ONBOARDING_CARD_DISPLAY_DELAY_BETWEEN_CARDS(R.string.remote_config_onboarding_card_display_delay_between_cards),
    ONBOARDING_CARD_DISPLAY_DURATION(R.string.remote_config_onboarding_card_display_duration),
    ONBOARDING_LOCATION_PERMISSION_INFO_URL(R.string.remote_config_onboarding_location_permission_info_url),
    ORDERS_ENABLED(R.string.remote_config_orders_enabled),
    PERSONAL_DATA_RANDOMIZED_DELAY_RANGE(R.string.remote_config_personal_data_randomized_delay_range),
    PERSONAL_DATA_REFRESH_INTERVAL(R.string.remote_config_personal_data_refresh_interval),
    PERSONALIZED_FRONT_PAGE_SETTING(R.string.remote_config_personalized_front_page_setting),
    /**
     * Version 2 appends "V2", so the remote name differs from the plain resource text; raising
     * this number points the app at a new remote entry.
     */
    RELEASE_CARD(R.string.remote_config_release_card, version = 2),
    SETTING_URL_ACCOUNT_BASED_TARGETING_DESCRIPTION(R.string.remote_config_setting_url_account_based_targeting_description),
    SETTING_URL_APP_BASED_TARGETING_DESCRIPTION(R.string.remote_config_setting_url_app_based_targeting_description),
    SETTING_URL_CUSTOMER_SERVICE(R.string.remote_config_setting_url_customer_service),
    SETTING_URL_INFO_FOR_ADVERTISERS(R.string.remote_config_setting_url_info_for_advertisers),
    SETTING_URL_PERSONALIZED_FRONT_PAGE(R.string.remote_config_setting_url_personalized_front_page),
    SETTING_URL_PRIVACY_DESCRIPTION(R.string.remote_config_setting_url_privacy_description),
    SETTING_URL_PRIVACY_POLICY(R.string.remote_config_setting_url_privacy_policy),
    SETTING_URL_TERMS_OF_USE(R.string.remote_config_setting_url_terms_of_use),
    SIDE_MENU(R.string.remote_config_side_menu),
    SOFT_PAYWALL_DISPLAY_INTERVAL(R.string.remote_config_soft_paywall_display_interval),
    SOFT_PAYWALL_ENABLED(R.string.remote_config_soft_paywall_enabled),
    SPLIT_TESTS(R.string.remote_config_split_tests),
    STICKY_CARDS(R.string.remote_config_sticky_cards),
    STOCK_MARKETS_WIDGET(R.string.remote_config_stock_markets_widget),
    USER_PROPERTY_BRAND(R.string.remote_config_user_property_brand),
    USER_PROPERTY_BACKEND_TYPE(R.string.remote_config_user_property_backend_type),
    USER_SESSION_TIMEOUT_ARTICLE(R.string.remote_config_user_session_timeout_article),
    USER_SESSION_TIMEOUT_DEFAULT(R.string.remote_config_user_session_timeout_default),
    USER_SESSION_TIMEOUT_EDITION(R.string.remote_config_user_session_timeout_edition),
    USER_SESSION_TIMEOUT_FEED(R.string.remote_config_user_session_timeout_feed),
    USER_SESSION_TIMEOUT_IMAGE_GALLERY(R.string.remote_config_user_session_timeout_image_gallery),
    USER_SESSION_TIMEOUT_SETTINGS(R.string.remote_config_user_session_timeout_settings),
    USER_SESSION_TIMEOUT_VIDEO_PLAYER(R.string.remote_config_user_session_timeout_video_player),
    USER_SESSION_TIMEOUT_WEBVIEW(R.string.remote_config_user_session_timeout_webview),
    /**
     * The semicolon on the next line ends the constant list; it is required because the enum
     * declares a member function after the constants.
     */
    WEBVIEW_PAGES(R.string.remote_config_webview_pages)
    ;

    /**
     * Resolves the name on every call rather than caching it, so each parser read does a resource
     * lookup through the given Context.
     */
    fun value(context: Context): String {
        // getString fails for an id that is not a string resource, so each bodyRes must name an
        // existing string.
        val body = context.getString(bodyRes)
        // Only versions above 1 add a suffix; 1, and any zero or negative value, return the body
        // as is. For version 3 and body abc the result is abcV3.
        return if(version > 1) "${body}V$version" else body
    }
}
