/*
 * Registers five named conditions on conditionProcessor, then returns a map whose entries are
 * fixed text, apart from user_property_backend_type and user_property_brand, which take what
 * conditionProcessor.getValue returns for their default and conditional values. Kotlin evaluates
 * the mapOf arguments only after the addCondition statements, so each condition named in a
 * ConditionalValue is already registered when getValue runs. The page entries (feed_pagesV3,
 * feature_pages, link_pages, webview_pages) define the ids that bottom_menu, side_menu,
 * audio_sources, default_landing_page_id, stock_markets_widget and every icons key except menu
 * refer to, so a renamed page id has to change in each of these.
 */
package fi.hs.android.remoteconfig

/**
 * The app's in-built remote config: the conditions of the remote config template, in priority
 * order, and every parameter's default with its conditional values, resolved for this device by
 * conditionProcessor. These values hold until a fetched config is activated, and for any parameter
 * a fetched config lacks. Each value is the parameter's text as Firebase keeps it (JSON for lists
 * and objects). Parameter names are those of the remote_config_* strings (Key); versioned keys
 * carry their "V<version>" suffix.
 */
internal fun remoteConfigDefaults(conditionProcessor: ConditionProcessor): Map<String, Any> {
    // The four backend conditions test the one user property backendType against dev, test, qa and
    // prod. A property value can equal at most one of these, so at most one condition holds, and
    // their order does not decide the value of user_property_backend_type. For example,
    // backendType "qa" makes only backend_qa hold, giving "qa". An unset backendType, or one such
    // as "staging", makes none hold and leaves the default "not available". Each call of this
    // function adds these conditions to the processor.
    conditionProcessor.addCondition("backend_dev", "app.userProperty['backendType'].exactlyMatches(['dev'])")
    conditionProcessor.addCondition("backend_test", "app.userProperty['backendType'].exactlyMatches(['test'])")
    // Every clause here has the same form: the property name and the expected value, each in
    // single quotes inside brackets. Changing the quoted value, e.g. 'qa', changes which
    // backendType makes the condition hold, but not the condition's name.
    conditionProcessor.addCondition("backend_qa", "app.userProperty['backendType'].exactlyMatches(['qa'])")
    // Each name registered here is repeated as the first argument of a ConditionalValue further
    // down, and that name is what ties a value to its condition, so a name changed in one place
    // must also change in the other.
    conditionProcessor.addCondition("backend_prod", "app.userProperty['backendType'].exactlyMatches(['prod'])")
    // brand_hs tests a different property, brand, so it does not depend on the backend conditions,
    // and a device can satisfy it together with any one of them. In this map only
    // user_property_brand names brand_hs: with brand "hs" it gets "hs", and with any other brand,
    // or none, it keeps "not available".
    conditionProcessor.addCondition("brand_hs", "app.userProperty['brand'].exactlyMatches(['hs'])")
    // Every fixed value is a string. Flags are "true" or "false", numbers are decimal text ("1.5",
    // "640", "5"), and durations are a count and a unit name ("10 MINUTES", "7 DAYS", and "3
    // SECONDS" inside cover_ad). Lists and objects are JSON in raw triple-quoted strings, so their
    // inner quotes need no escaping. Feed urls keep their {start}, {count} and {profileId}
    // placeholders unfilled, and the two feeds with {profileId} in the path use the
    // boa+authenticated scheme.
    return mapOf(
        "ad_lazy_loading_screen_heights_before_loading_articles" to "1.5",
        "ad_lazy_loading_screen_heights_before_loading_feeds" to "2.0",
        "ad_scaling_enabled" to "false",
        "ads_forbidden_keywords" to """["onnettomuus", "kuolema"]""",
        "allowed_krux_segments" to """[]""",
        "analytics_switches_adobe_edge_enabled" to "false",
        "analytics_switches_appcenter_enabled" to "false",
        "analytics_switches_audienceproject_enabled" to "false",
        "analytics_switches_chartbeat_enabled" to "false",
        "analytics_switches_glimr_enabled" to "false",
        "analytics_switches_krux_enabled" to "false",
        "analytics_switches_link_pulse_enabled" to "false",
        "article_bottom_ad" to """{"placementSuffix": "bottom", "sizes": [{"width": 300, "height": 250}]}""",
        "audio_sources" to """[{"type": "feedPage", "id": "uusimmat"}, {"type": "savedArticles", "id": "tallennetut"}]""",
        "auto_download_enabled" to "true",
        "auto_download_max_delay" to "10 MINUTES",
        "available_picture_sizes" to """[320, 640, 960, 1280]""",
        "bottom_menu" to """["etusivu", "uusimmat", "sinulle", "haku", "lehdet"]""",
        "cdp_development_id" to "stand-in-cdp-dev",
        "cdp_production_id" to "stand-in-cdp-prod",
        "comments_enabled" to "true",
        "consent_privacy_manager_id" to "100001",
        "consent_refresh_interval" to "30 MINUTES",
        "cover_ad" to """{"placementSuffix": "cover", "sizes": [{"width": 320, "height": 480}], "enabled": false, "closeButtonDelay": "3 SECONDS", "autoCloseDelay": "10 SECONDS"}""",
        "default_landing_page_id" to "etusivu",
        "default_picture_size" to "640",
        "facebook_auth_enabled" to "false",
        "feature_pages" to """[{"type": "feature", "id": "saa", "name": "Sää", "description": null, "featureType": "weather", "topBarWidgets": [], "splitTestVariant": null}, {"type": "feature", "id": "lehdet", "name": "Lehdet", "description": "Näköislehdet", "featureType": "papers", "topBarWidgets": ["archive"], "splitTestVariant": null}, {"type": "feature", "id": "ilmoitukset", "name": "Ilmoitukset", "description": null, "featureType": "notifications", "topBarWidgets": [], "splitTestVariant": null}, {"type": "feature", "id": "asetukset", "name": "Asetukset", "description": null, "featureType": "settings", "topBarWidgets": [], "splitTestVariant": null}, {"type": "feature", "id": "arvostele", "name": "Arvostele sovellus", "description": null, "featureType": "rating", "topBarWidgets": [], "splitTestVariant": null}]""",
        "feed_pagesV3" to """[{"type": "feed", "id": "etusivu", "name": "Etusivu", "description": "Tärkeimmät uutiset", "feedType": "frontPage", "url": "boa:/boa/feed/etusivu?start={start}&count={count}", "articleImpressionSource": "etusivu", "onboardingCardStack": ["landingPage", "release"], "topBarWidgets": ["weather", "notifications"], "splitTestVariant": null}, {"type": "feed", "id": "uusimmat", "name": "Uusimmat", "description": "Uusimmat uutiset", "feedType": "latestNews", "url": "boa:/boa/feed/uusimmat?start={start}&count={count}", "articleImpressionSource": "uusimmat", "onboardingCardStack": ["notifications", "location"], "topBarWidgets": ["weather"], "splitTestVariant": null}, {"type": "feed", "id": "sinulle", "name": "Sinulle", "description": "Seuraamiesi aiheiden uutiset", "feedType": "personal", "url": "boa:/boa/feed/sinulle?profile={profileId}&start={start}&count={count}", "articleImpressionSource": "sinulle", "onboardingCardStack": ["personal", "followTopics"], "topBarWidgets": [], "splitTestVariant": null}, {"type": "feed", "id": "haku", "name": "Haku", "description": null, "feedType": "search", "url": "boa:/boa/feed/haku", "articleImpressionSource": "haku", "onboardingCardStack": [], "topBarWidgets": [], "splitTestVariant": null}, {"type": "feed", "id": "tallennetut", "name": "Tallennetut", "description": null, "feedType": "savedArticles", "url": "boa+authenticated:/boa/user/{profileId}/saved/feed?start={start}&count={count}", "articleImpressionSource": "tallennetut", "onboardingCardStack": [], "topBarWidgets": [], "splitTestVariant": null}, {"type": "feed", "id": "aiheet", "name": "Seuratut aiheet", "description": null, "feedType": "followedTags", "url": "boa+authenticated:/boa/user/{profileId}/tags/feed?start={start}&count={count}", "articleImpressionSource": "aiheet", "onboardingCardStack": [], "topBarWidgets": [], "splitTestVariant": null}]""",
        "google_auth_enabled" to "false",
        "home_screen_widget_endpoint" to "boa:/boa/feed/widget?start={start}&count={count}",
        "iap_product_id_digi_monthly" to "fi.example.snap.digi.monthly",
        "icons" to """{"etusivu": {"inactive": "http://127.0.0.1:18080/icons/etusivu.png", "active": "http://127.0.0.1:18080/icons/etusivu-valittu.png"}, "uusimmat": {"inactive": "http://127.0.0.1:18080/icons/uusimmat.png", "active": "http://127.0.0.1:18080/icons/uusimmat-valittu.png"}, "sinulle": {"inactive": "http://127.0.0.1:18080/icons/sinulle.png", "active": "http://127.0.0.1:18080/icons/sinulle-valittu.png"}, "haku": {"inactive": "http://127.0.0.1:18080/icons/haku.png", "active": "http://127.0.0.1:18080/icons/haku-valittu.png"}, "lehdet": {"inactive": "http://127.0.0.1:18080/icons/lehdet.png", "active": "http://127.0.0.1:18080/icons/lehdet-valittu.png"}, "menu": {"inactive": "http://127.0.0.1:18080/icons/lisaa.png", "active": "http://127.0.0.1:18080/icons/lisaa-valittu.png"}}""",
        "in_article_ads" to """{"ads": [{"config": {"placementSuffix": "middle", "sizes": [{"width": 300, "height": 250}]}, "position": 3, "visibleIn": ["online"], "visibleIfSubscribed": false}]}""",
        "link_pages" to """[{"type": "link", "id": "porssi", "name": "Pörssi", "description": null, "url": "http://127.0.0.1:18080/pages/porssi", "topBarWidgets": [], "splitTestVariant": null}]""",
        "listen_audio_from_notifications" to "true",
        "onboarding_ad_no_show_period" to "7 DAYS",
        "onboarding_card_display_delay_between_cards" to "1 DAYS",
        "onboarding_card_display_duration" to "5 DAYS",
        "onboarding_location_permission_info_url" to "http://127.0.0.1:18080/pages/sijaintitiedot",
        "orders_enabled" to "true",
        "personal_data_randomized_delay_range" to "20 MINUTES",
        "personal_data_refresh_interval" to "5 MINUTES",
        "personalized_front_page_setting" to """{"enabled": false, "splitTestName": "etusivu", "optedInVariantName": "personoitu", "optedOutVariantName": "tavallinen"}""",
        "release_cardV2" to """{"text": "Sovelluksessa on nyt uusi sääsivu.", "title": "Uutta sovelluksessa", "buttonText": "Katso", "buttonUrl": "snap://open/saa"}""",
        "setting_url_account_based_targeting_description" to "http://127.0.0.1:18080/pages/tilipohjainen-kohdentaminen",
        "setting_url_app_based_targeting_description" to "http://127.0.0.1:18080/pages/sovelluspohjainen-kohdentaminen",
        "setting_url_customer_service" to "http://127.0.0.1:18080/pages/asiakaspalvelu",
        "setting_url_info_for_advertisers" to "http://127.0.0.1:18080/pages/mainostajille",
        "setting_url_personalized_front_page" to "http://127.0.0.1:18080/pages/personoitu-etusivu",
        "setting_url_privacy_description" to "http://127.0.0.1:18080/pages/tietosuojaseloste",
        "setting_url_privacy_policy" to "http://127.0.0.1:18080/pages/tietosuojakaytanto",
        "setting_url_terms_of_use" to "http://127.0.0.1:18080/pages/kayttoehdot",
        "side_menu" to """[{"name": "Uutiset", "pages": ["etusivu", "uusimmat", "sinulle", "aiheet", "tallennetut"], "showFirst": null}, {"name": "Palvelut", "pages": ["saa", "lehdet", "ilmoitukset", "porssi", "asiakaspalvelu", "asetukset", "arvostele"], "showFirst": 4}]""",
        "soft_paywall_display_interval" to "5",
        "soft_paywall_enabled" to "false",
        "split_tests" to """[]""",
        "sticky_cards" to """[]""",
        "stock_markets_widget" to """{"pageId": "porssi"}""",
        "user_property_backend_type" to conditionProcessor.getValue(
            "not available",
            ConditionalValue("backend_dev", "dev"),
            ConditionalValue("backend_test", "test"),
            ConditionalValue("backend_qa", "qa"),
            ConditionalValue("backend_prod", "prod")
        ),
        "user_property_brand" to conditionProcessor.getValue("not available", ConditionalValue("brand_hs", "hs")),
        "user_session_timeout_article" to "30 MINUTES",
        "user_session_timeout_default" to "30 MINUTES",
        "user_session_timeout_edition" to "60 MINUTES",
        "user_session_timeout_feed" to "30 MINUTES",
        "user_session_timeout_image_gallery" to "30 MINUTES",
        "user_session_timeout_settings" to "30 MINUTES",
        "user_session_timeout_video_player" to "60 MINUTES",
        "user_session_timeout_webview" to "30 MINUTES",
        "webview_pages" to """[{"type": "webview", "id": "asiakaspalvelu", "name": "Asiakaspalvelu", "description": null, "url": "http://127.0.0.1:18080/pages/asiakaspalvelu", "topBarWidgets": [], "splitTestVariant": null}]""",
    )
}
