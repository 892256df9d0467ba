/*
 * Supplies the integer handles for the string resources that this package's code looks up. Each
 * public field names one string and holds the int ID that Android resource calls such as
 * Resources.getString or Context.getString take to fetch the text for the current locale and
 * configuration. The class keeps no state and has no methods. Callers read a constant and pass it
 * to the platform, which resolves it against the resource table packaged with the app. The values
 * rise strictly from the first field to the last, so no two names share an ID.
 */
package fi.hs.android.remoteconfig;

/**
 * Every field is static final int with a literal initializer, so each is a compile-time constant.
 * Java copies such values straight into any class that reads them. If a value here changes and a
 * dependent class is not rebuilt, that class keeps the old number and may fetch the wrong string.
 * A lookup can also throw Resources.NotFoundException if the number no longer matches an entry in
 * the packaged table.
 */
public final class R$string {
    /**
     * The IDs are not consecutive throughout. This one is 2131951616 and the next is 2131951619,
     * so the two values between them belong to no field here. Code must never derive one ID from
     * another by adding an offset. It should always refer to the named field, even where a run of
     * IDs happens to be contiguous.
     */
    public static final int CronetProviderClassName = 2131951616;
    /**
     * The abc_ fields on this line through abc_toolbar_collapse_description form an unbroken run
     * from 2131951619 to 2131951645. That is 27 values for 27 names. Even so, adding or removing a
     * string in this group would shift the numbers, which is one more reason never to hard-code a
     * value elsewhere.
     */
    public static final int abc_action_bar_home_description = 2131951619;
    public static final int abc_action_bar_up_description = 2131951620;
    public static final int abc_action_menu_overflow_description = 2131951621;
    public static final int abc_action_mode_done = 2131951622;
    public static final int abc_activity_chooser_view_see_all = 2131951623;
    public static final int abc_activitychooserview_choose_application = 2131951624;
    public static final int abc_capital_off = 2131951625;
    public static final int abc_capital_on = 2131951626;
    public static final int abc_menu_alt_shortcut_label = 2131951627;
    public static final int abc_menu_ctrl_shortcut_label = 2131951628;
    public static final int abc_menu_delete_shortcut_label = 2131951629;
    public static final int abc_menu_enter_shortcut_label = 2131951630;
    public static final int abc_menu_function_shortcut_label = 2131951631;
    public static final int abc_menu_meta_shortcut_label = 2131951632;
    public static final int abc_menu_shift_shortcut_label = 2131951633;
    public static final int abc_menu_space_shortcut_label = 2131951634;
    public static final int abc_menu_sym_shortcut_label = 2131951635;
    public static final int abc_prepend_shortcut_label = 2131951636;
    public static final int abc_search_hint = 2131951637;
    public static final int abc_searchview_description_clear = 2131951638;
    public static final int abc_searchview_description_query = 2131951639;
    public static final int abc_searchview_description_search = 2131951640;
    public static final int abc_searchview_description_submit = 2131951641;
    public static final int abc_searchview_description_voice = 2131951642;
    public static final int abc_shareactionprovider_share_with = 2131951643;
    public static final int abc_shareactionprovider_share_with_application = 2131951644;
    public static final int abc_toolbar_collapse_description = 2131951645;
    /**
     * The IDs jump after abc_toolbar_collapse_description (2131951645) to 2131951657 here, and
     * they jump again from androidx_startup (2131951661) to app_name (2131951676). Gaps like these
     * are normal in this table, and neighbouring names need not have neighbouring numbers.
     */
    public static final int analytics_app_name = 2131951657;
    public static final int analytics_site_id = 2131951658;
    public static final int android_application_locale = 2131951659;
    public static final int androidx_startup = 2131951661;
    public static final int app_name = 2131951676;
    public static final int appbar_scrolling_view_behavior = 2131951677;
    /**
     * The boa and user_analytics entries come in four variants each: dev, prod, qa and test. The
     * ID carries no environment information. Code that picks an environment has to choose among
     * four separate fields, for example backend_boa_dev at 2131951782 versus backend_boa_test at
     * 2131951785. Supporting a fifth environment needs a new string resource and a new field, not
     * arithmetic on the existing IDs.
     */
    public static final int backend_boa_base_path = 2131951781;
    public static final int backend_boa_dev = 2131951782;
    public static final int backend_boa_prod = 2131951783;
    public static final int backend_boa_qa = 2131951784;
    public static final int backend_boa_test = 2131951785;
    public static final int backend_default_flavor = 2131951786;
    /**
     * The two safe base-path entries sit next to each other at 2131951787 and 2131951788. The _v2
     * suffix makes them distinct resources, so each must be requested by its own field. Swapping
     * one for the other returns a different stored text.
     */
    public static final int backend_safe_base_path = 2131951787;
    public static final int backend_safe_base_path_v2 = 2131951788;
    public static final int backend_user_analytics_dev = 2131951789;
    public static final int backend_user_analytics_prod = 2131951790;
    public static final int backend_user_analytics_qa = 2131951791;
    public static final int backend_user_analytics_test = 2131951792;
    /**
     * These IDs resolve through the same getString path as display text. Nothing in this class
     * marks which entries are meant for users and which are not, so that distinction lives only in
     * how callers use the returned string.
     */
    public static final int bottom_sheet_behavior = 2131951914;
    public static final int bottomsheet_action_expand_halfway = 2131951915;
    public static final int brand_short_identifier = 2131951916;
    public static final int character_counter_content_description = 2131951963;
    public static final int character_counter_overflowed_content_description = 2131951964;
    public static final int character_counter_pattern = 2131951965;
    public static final int chip_text = 2131951966;
    public static final int clear_text_end_icon_content_description = 2131951969;
    /**
     * The common_ run from 2131951996 to 2131952014 is contiguous: 19 names on 19 consecutive
     * values. After consent_property_name the numbering skips to copy_toast_msg at 2131952020,
     * leaving five unused values in between.
     */
    public static final int common_google_play_services_enable_button = 2131951996;
    public static final int common_google_play_services_enable_text = 2131951997;
    public static final int common_google_play_services_enable_title = 2131951998;
    public static final int common_google_play_services_install_button = 2131951999;
    public static final int common_google_play_services_install_text = 2131952000;
    public static final int common_google_play_services_install_title = 2131952001;
    public static final int common_google_play_services_notification_channel_name = 2131952002;
    public static final int common_google_play_services_notification_ticker = 2131952003;
    public static final int common_google_play_services_unknown_issue = 2131952004;
    public static final int common_google_play_services_unsupported_text = 2131952005;
    public static final int common_google_play_services_update_button = 2131952006;
    public static final int common_google_play_services_update_text = 2131952007;
    public static final int common_google_play_services_update_title = 2131952008;
    public static final int common_google_play_services_updating_text = 2131952009;
    public static final int common_google_play_services_wear_update_text = 2131952010;
    public static final int common_open_on_phone = 2131952011;
    public static final int common_signin_button_text = 2131952012;
    public static final int common_signin_button_text_long = 2131952013;
    public static final int consent_property_name = 2131952014;
    public static final int copy_toast_msg = 2131952020;
    /**
     * deep_link_scheme is a plain string resource like any other. Its value can be overridden per
     * configuration qualifier, so code that compares incoming links against it should read it at
     * run time through getString rather than copy the text.
     */
    public static final int deep_link_scheme = 2131952024;
    public static final int diamond = 2131952033;
    public static final int edition_cover_button_cancel = 2131952034;
    public static final int edition_cover_button_load = 2131952035;
    public static final int edition_cover_button_read = 2131952036;
    public static final int edition_cover_edition_banner_bullet = 2131952037;
    public static final int edition_cover_loading = 2131952038;
    /**
     * The endpoint_boa_ fields, from this line to endpoint_boa_user_tags, run without gaps from
     * 2131952042 to 2131952061, giving 20 IDs. Because endpoint paths are string resources, the
     * platform resolves them per configuration. A qualified resource folder could therefore supply
     * a different path for some devices or locales without any code change.
     */
    public static final int endpoint_boa_archive = 2131952042;
    public static final int endpoint_boa_archive_availability = 2131952043;
    public static final int endpoint_boa_article = 2131952044;
    public static final int endpoint_boa_comments = 2131952045;
    public static final int endpoint_boa_edition = 2131952046;
    public static final int endpoint_boa_follow_tag = 2131952047;
    public static final int endpoint_boa_library_favourites = 2131952048;
    public static final int endpoint_boa_library_save_favourite = 2131952049;
    public static final int endpoint_boa_library_save_weekly_book = 2131952050;
    public static final int endpoint_boa_library_weekly_book = 2131952051;
    public static final int endpoint_boa_papers = 2131952052;
    public static final int endpoint_boa_personal_intro = 2131952053;
    public static final int endpoint_boa_save_article = 2131952054;
    public static final int endpoint_boa_saved_article_ids = 2131952055;
    public static final int endpoint_boa_search = 2131952056;
    public static final int endpoint_boa_search_autocomplete_suggestions = 2131952057;
    public static final int endpoint_boa_suggested_tags = 2131952058;
    public static final int endpoint_boa_tag_feed = 2131952059;
    public static final int endpoint_boa_user_tag_ids = 2131952060;
    public static final int endpoint_boa_user_tags = 2131952061;
    /**
     * The endpoint_safe_ group is contiguous from 2131952062 up to endpoint_safe_start_login at
     * 2131952083. It then skips two values, resuming at endpoint_safe_subscribe_dev with
     * 2131952086. As with the backend fields, the soft-paywall, fue and subscribe entries each
     * have four separate per-environment IDs.
     */
    public static final int endpoint_safe_attach_subscription_user_anonymous = 2131952062;
    public static final int endpoint_safe_attach_subscription_user_fenravo = 2131952063;
    public static final int endpoint_safe_finalize_subscription_user_fenravo = 2131952064;
    public static final int endpoint_safe_fue_dev = 2131952065;
    public static final int endpoint_safe_fue_prod = 2131952066;
    public static final int endpoint_safe_fue_qa = 2131952067;
    public static final int endpoint_safe_fue_test = 2131952068;
    public static final int endpoint_safe_log_out = 2131952069;
    /**
     * The param and response_matcher entries hold pieces of text rather than whole addresses. Code
     * that assembles or inspects a URL has to fetch each piece with its own getString call. If the
     * stored text changes, both the requests built from it and any matching against responses
     * change with it.
     */
    public static final int endpoint_safe_param_access_token = 2131952070;
    public static final int endpoint_safe_param_login_done = 2131952071;
    public static final int endpoint_safe_paywall = 2131952072;
    public static final int endpoint_safe_registration = 2131952073;
    public static final int endpoint_safe_response_matcher_login_success_path_segment = 2131952074;
    public static final int endpoint_safe_response_matcher_token_query_parameter = 2131952075;
    public static final int endpoint_safe_richie = 2131952076;
    public static final int endpoint_safe_session_token = 2131952077;
    public static final int endpoint_safe_social_login = 2131952078;
    public static final int endpoint_safe_soft_paywall_dev = 2131952079;
    public static final int endpoint_safe_soft_paywall_prod = 2131952080;
    public static final int endpoint_safe_soft_paywall_qa = 2131952081;
    public static final int endpoint_safe_soft_paywall_test = 2131952082;
    public static final int endpoint_safe_start_login = 2131952083;
    public static final int endpoint_safe_subscribe_dev = 2131952086;
    public static final int endpoint_safe_subscribe_prod = 2131952087;
    public static final int endpoint_safe_subscribe_qa = 2131952088;
    public static final int endpoint_safe_subscribe_test = 2131952089;
    /**
     * The stock, ua and weather endpoint IDs continue the earlier endpoint run without a break,
     * from 2131952090 to 2131952096. After endpoint_weather_today the numbering jumps by seven to
     * error_icon_content_description at 2131952103.
     */
    public static final int endpoint_stock_ticker_symbol = 2131952090;
    public static final int endpoint_ua_article = 2131952091;
    public static final int endpoint_ua_impressions = 2131952092;
    public static final int endpoint_ua_pageview = 2131952093;
    public static final int endpoint_weather_cities = 2131952094;
    public static final int endpoint_weather_forecast = 2131952095;
    public static final int endpoint_weather_today = 2131952096;
    public static final int error_icon_content_description = 2131952103;
    /**
     * The largest gap in this part of the table falls just before this line: 2131952103 to
     * 2131952159, a step of 56. Nothing here depends on the size of a gap. It only shows that the
     * numbering says nothing about how names are grouped.
     */
    public static final int exposed_dropdown_menu_content_description = 2131952159;
    public static final int fab_transformation_scrim_behavior = 2131952160;
    public static final int fab_transformation_sheet_behavior = 2131952161;
    public static final int fallback_menu_item_copy_link = 2131952163;
    public static final int fallback_menu_item_open_in_browser = 2131952164;
    public static final int fallback_menu_item_share_link = 2131952165;
    public static final int fcm_fallback_notification_channel_label = 2131952166;
    /**
     * The generic_ fields run from 2131952190 to 2131952227 with one hole. generic_no_label is
     * 2131952213 and generic_ok_label is 2131952215, so 37 names cover 38 values. Code should
     * never reach a generic label by adding an index to generic_ad_label.
     */
    public static final int generic_ad_label = 2131952190;
    public static final int generic_archive_label = 2131952191;
    public static final int generic_cancel_label = 2131952192;
    public static final int generic_checkNetwork_description = 2131952193;
    public static final int generic_chooseLocation_label = 2131952194;
    public static final int generic_contentLoadError_description = 2131952195;
    public static final int generic_contentLoadError_network_check_description = 2131952196;
    public static final int generic_contentNetworkLoadError_description = 2131952197;
    public static final int generic_contentRequiresAuthenticationError_description = 2131952198;
    public static final int generic_deleteConfirmation_label = 2131952199;
    public static final int generic_deleteThisContentFromDiskConfirmation_description = 2131952200;
    public static final int generic_delete_label = 2131952201;
    public static final int generic_error_description = 2131952202;
    public static final int generic_error_label = 2131952203;
    public static final int generic_goBack_label = 2131952204;
    public static final int generic_hardpaywall_label = 2131952205;
    public static final int generic_image_label = 2131952206;
    public static final int generic_listen_label = 2131952207;
    public static final int generic_loading_label = 2131952208;
    public static final int generic_log_in_label = 2131952209;
    public static final int generic_log_out_confirmation_description = 2131952210;
    public static final int generic_log_out_label = 2131952211;
    public static final int generic_noNetworkConnectionWhenPlayingVideo_description = 2131952212;
    public static final int generic_no_label = 2131952213;
    public static final int generic_ok_label = 2131952215;
    public static final int generic_published_label = 2131952216;
    public static final int generic_read_label = 2131952217;
    public static final int generic_save_label = 2131952218;
    public static final int generic_settings_label = 2131952219;
    public static final int generic_share_label = 2131952220;
    public static final int generic_showAll_label = 2131952221;
    public static final int generic_showMore_label = 2131952222;
    public static final int generic_startToFollow_label = 2131952223;
    public static final int generic_updated_label = 2131952224;
    public static final int generic_version_label = 2131952225;
    public static final int generic_yes_label = 2131952226;
    public static final int generic_youAreFollowing_label = 2131952227;
    public static final int glimr_api_token = 2131952243;
    public static final int hide_bottom_view_on_scroll_behavior = 2131952257;
    public static final int icon_content_description = 2131952298;
    public static final int intent_filter_host = 2131952305;
    /**
     * This field holds only the ID. Whatever pattern the stored text contains is read at run time
     * with getString and interpreted by the calling code. Changing the text in the resource
     * changes the output without touching this constant.
     */
    public static final int issue_cover_date_format = 2131952306;
    public static final int item_view_role_description = 2131952324;
    /**
     * The material_ entries from 2131952350 to 2131952369 and the mtrl_ entries from 2131952409 to
     * 2131952443 are each contiguous. The mtrl_ run alone holds 35 IDs for 35 names. Between the
     * two runs lie 39 values that no field here uses.
     */
    public static final int material_clock_display_divider = 2131952350;
    public static final int material_clock_toggle_content_description = 2131952351;
    public static final int material_hour_selection = 2131952352;
    public static final int material_hour_suffix = 2131952353;
    public static final int material_minute_selection = 2131952354;
    public static final int material_minute_suffix = 2131952355;
    public static final int material_motion_easing_accelerated = 2131952356;
    public static final int material_motion_easing_decelerated = 2131952357;
    public static final int material_motion_easing_emphasized = 2131952358;
    public static final int material_motion_easing_linear = 2131952359;
    public static final int material_motion_easing_standard = 2131952360;
    public static final int material_slider_range_end = 2131952361;
    public static final int material_slider_range_start = 2131952362;
    public static final int material_timepicker_am = 2131952363;
    public static final int material_timepicker_clock_mode_description = 2131952364;
    public static final int material_timepicker_hour = 2131952365;
    public static final int material_timepicker_minute = 2131952366;
    public static final int material_timepicker_pm = 2131952367;
    public static final int material_timepicker_select_time = 2131952368;
    public static final int material_timepicker_text_input_mode_description = 2131952369;
    public static final int mtrl_badge_numberless_content_description = 2131952409;
    public static final int mtrl_chip_close_icon_content_description = 2131952410;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131952411;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131952412;
    public static final int mtrl_picker_a11y_next_month = 2131952413;
    public static final int mtrl_picker_a11y_prev_month = 2131952414;
    public static final int mtrl_picker_announce_current_selection = 2131952415;
    public static final int mtrl_picker_cancel = 2131952416;
    public static final int mtrl_picker_confirm = 2131952417;
    public static final int mtrl_picker_date_header_selected = 2131952418;
    public static final int mtrl_picker_date_header_title = 2131952419;
    public static final int mtrl_picker_date_header_unselected = 2131952420;
    public static final int mtrl_picker_day_of_week_column_header = 2131952421;
    public static final int mtrl_picker_invalid_format = 2131952422;
    public static final int mtrl_picker_invalid_format_example = 2131952423;
    public static final int mtrl_picker_invalid_format_use = 2131952424;
    public static final int mtrl_picker_invalid_range = 2131952425;
    public static final int mtrl_picker_navigate_to_year_description = 2131952426;
    public static final int mtrl_picker_out_of_range = 2131952427;
    public static final int mtrl_picker_range_header_only_end_selected = 2131952428;
    public static final int mtrl_picker_range_header_only_start_selected = 2131952429;
    public static final int mtrl_picker_range_header_selected = 2131952430;
    public static final int mtrl_picker_range_header_title = 2131952431;
    public static final int mtrl_picker_range_header_unselected = 2131952432;
    public static final int mtrl_picker_save = 2131952433;
    public static final int mtrl_picker_text_input_date_hint = 2131952434;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131952435;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131952436;
    public static final int mtrl_picker_text_input_day_abbr = 2131952437;
    public static final int mtrl_picker_text_input_month_abbr = 2131952438;
    public static final int mtrl_picker_text_input_year_abbr = 2131952439;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131952440;
    public static final int mtrl_picker_toggle_to_day_selection = 2131952441;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131952442;
    public static final int mtrl_picker_toggle_to_year_selection = 2131952443;
    /**
     * The offline_ entries occupy 2131952494 to 2131952500, seven consecutive IDs. Each message,
     * button label and title is a separate resource, so a change to one piece of wording affects
     * only the screen that looks up that exact field.
     */
    public static final int offline_notification_text = 2131952494;
    public static final int offline_notification_title = 2131952495;
    public static final int offline_opt_in_confirm = 2131952496;
    public static final int offline_opt_in_confirmation = 2131952497;
    public static final int offline_opt_in_decline = 2131952498;
    public static final int offline_opt_in_message = 2131952499;
    public static final int offline_opt_in_title = 2131952500;
    /**
     * The password toggle and path_ entries are contiguous from 2131952549 to 2131952553. Like
     * every other field here, they are requested with the resource APIs by ID, and their text can
     * differ per configuration.
     */
    public static final int password_toggle_content_description = 2131952549;
    public static final int path_password_eye = 2131952550;
    public static final int path_password_eye_mask_strike_through = 2131952551;
    public static final int path_password_eye_mask_visible = 2131952552;
    public static final int path_password_strike_through = 2131952553;
    /**
     * The remote_config_ fields, from this line down to remote_config_webview_pages, form the
     * longest unbroken run in the class: 2131952580 through 2131952653, 74 values for 74 names.
     * This class supplies only the handle for each entry. The stored text, and whatever the rest
     * of the program does with it, is resolved at run time through the usual string lookup.
     */
    public static final int remote_config_access_rights = 2131952580;
    public static final int remote_config_ad_lazy_loading_screen_heights_before_loading_articles = 2131952581;
    public static final int remote_config_ad_lazy_loading_screen_heights_before_loading_feeds = 2131952582;
    public static final int remote_config_ad_scaling_enabled = 2131952583;
    public static final int remote_config_ads_forbidden_keywords = 2131952584;
    public static final int remote_config_allowed_krux_segments = 2131952585;
    /**
     * The seven analytics switch entries are adjacent IDs from 2131952586 to 2131952592, one
     * resource per switch. Turning on one more switch means adding a resource and a field. There
     * is no indexed lookup over this range.
     */
    public static final int remote_config_analytics_switches_adobe_edge_enabled = 2131952586;
    public static final int remote_config_analytics_switches_appcenter_enabled = 2131952587;
    public static final int remote_config_analytics_switches_audienceproject_enabled = 2131952588;
    public static final int remote_config_analytics_switches_chartbeat_enabled = 2131952589;
    public static final int remote_config_analytics_switches_glimr_enabled = 2131952590;
    public static final int remote_config_analytics_switches_krux_enabled = 2131952591;
    public static final int remote_config_analytics_switches_link_pulse_enabled = 2131952592;
    public static final int remote_config_article_bottom_ad = 2131952593;
    public static final int remote_config_audio_sources = 2131952594;
    public static final int remote_config_auto_download_enabled = 2131952595;
    public static final int remote_config_auto_download_max_delay = 2131952596;
    public static final int remote_config_available_picture_sizes = 2131952597;
    public static final int remote_config_bottom_menu = 2131952598;
    public static final int remote_config_cdp_development_id = 2131952599;
    public static final int remote_config_cdp_production_id = 2131952600;
    public static final int remote_config_comments_enabled = 2131952601;
    public static final int remote_config_consent_privacy_manager_id = 2131952602;
    public static final int remote_config_consent_refresh_interval = 2131952603;
    public static final int remote_config_cover_ad = 2131952604;
    public static final int remote_config_default_landing_page_id = 2131952605;
    public static final int remote_config_default_picture_size = 2131952606;
    public static final int remote_config_facebook_auth_enabled = 2131952607;
    public static final int remote_config_feature_pages = 2131952608;
    public static final int remote_config_feed_pages = 2131952609;
    public static final int remote_config_google_auth_enabled = 2131952610;
    public static final int remote_config_home_screen_widget_endpoint = 2131952611;
    public static final int remote_config_iap_product_id_digi_monthly = 2131952612;
    public static final int remote_config_icons = 2131952613;
    public static final int remote_config_in_article_ads = 2131952614;
    public static final int remote_config_link_pages = 2131952615;
    public static final int remote_config_listen_audio_from_notifications = 2131952616;
    public static final int remote_config_onboarding = 2131952617;
    public static final int remote_config_onboarding_ad_no_show_period = 2131952618;
    public static final int remote_config_onboarding_card_display_delay_between_cards = 2131952619;
    public static final int remote_config_onboarding_card_display_duration = 2131952620;
    public static final int remote_config_onboarding_location_permission_info_url = 2131952621;
    public static final int remote_config_orders_enabled = 2131952622;
    /**
     * The personal-data entries at 2131952623 and 2131952624 are separate resources. Code that
     * needs both the delay range and the refresh interval must read each one by its own field.
     */
    public static final int remote_config_personal_data_randomized_delay_range = 2131952623;
    public static final int remote_config_personal_data_refresh_interval = 2131952624;
    public static final int remote_config_personalized_front_page_setting = 2131952625;
    public static final int remote_config_picture = 2131952626;
    public static final int remote_config_release_card = 2131952627;
    /**
     * The eight remote_config_setting_url_ fields fill 2131952628 to 2131952635 without gaps. Each
     * URL key is a distinct resource, so a settings screen that shows all of them needs eight
     * separate lookups.
     */
    public static final int remote_config_setting_url_account_based_targeting_description = 2131952628;
    public static final int remote_config_setting_url_app_based_targeting_description = 2131952629;
    public static final int remote_config_setting_url_customer_service = 2131952630;
    public static final int remote_config_setting_url_info_for_advertisers = 2131952631;
    public static final int remote_config_setting_url_personalized_front_page = 2131952632;
    public static final int remote_config_setting_url_privacy_description = 2131952633;
    public static final int remote_config_setting_url_privacy_policy = 2131952634;
    public static final int remote_config_setting_url_terms_of_use = 2131952635;
    public static final int remote_config_side_menu = 2131952636;
    public static final int remote_config_soft_paywall_display_interval = 2131952637;
    public static final int remote_config_soft_paywall_enabled = 2131952638;
    public static final int remote_config_split_tests = 2131952639;
    public static final int remote_config_sticky_cards = 2131952640;
    public static final int remote_config_stock_markets_widget = 2131952641;
    public static final int remote_config_user_property_backend_type = 2131952642;
    public static final int remote_config_user_property_brand = 2131952643;
    /**
     * The user_session_timeout_ fields are nine consecutive IDs from 2131952644 to 2131952652,
     * covering article, default, edition, facsimile, feed, image gallery, settings, video player
     * and webview. The default entry is just another resource. Any fallback from a specific
     * timeout to the default has to be done by the caller.
     */
    public static final int remote_config_user_session_timeout_article = 2131952644;
    public static final int remote_config_user_session_timeout_default = 2131952645;
    public static final int remote_config_user_session_timeout_edition = 2131952646;
    public static final int remote_config_user_session_timeout_facsimile = 2131952647;
    public static final int remote_config_user_session_timeout_feed = 2131952648;
    public static final int remote_config_user_session_timeout_image_gallery = 2131952649;
    public static final int remote_config_user_session_timeout_settings = 2131952650;
    public static final int remote_config_user_session_timeout_video_player = 2131952651;
    public static final int remote_config_user_session_timeout_webview = 2131952652;
    public static final int remote_config_webview_pages = 2131952653;
    /**
     * After remote_config_webview_pages at 2131952653 the numbering resumes at 2131952669. These
     * two neighbouring entries then take 2131952669 and 2131952670.
     */
    public static final int richie_http_event_device_type = 2131952669;
    public static final int richiecommon_device_type = 2131952670;
    /**
     * The seven fields s1 to s7 take the consecutive IDs 2131952677 to 2131952683.
     */
    public static final int s1 = 2131952677;
    public static final int s2 = 2131952678;
    public static final int s3 = 2131952679;
    public static final int s4 = 2131952680;
    public static final int s5 = 2131952681;
    public static final int s6 = 2131952682;
    public static final int s7 = 2131952683;
    /**
     * search_menu_title at 2131952725 and site_brand at 2131952861 are 136 apart. This is one more
     * sign that distance between IDs tells nothing about how strings relate.
     */
    public static final int search_menu_title = 2131952725;
    public static final int site_brand = 2131952861;
    /**
     * The spns_inbox_ entries are contiguous from 2131952862 to 2131952866: a cancel label, an ok
     * label, a message, a title and an empty-list text. Each is fetched on its own.
     */
    public static final int spns_inbox_message_clear_messages_button_cancel = 2131952862;
    public static final int spns_inbox_message_clear_messages_button_ok = 2131952863;
    public static final int spns_inbox_message_clear_messages_message = 2131952864;
    public static final int spns_inbox_message_clear_messages_title = 2131952865;
    public static final int spns_inbox_message_empty_list = 2131952866;
    public static final int status_bar_notification_info_overflow = 2131952870;
    /**
     * The IDs grow sparser near the end of the table. status_bar_notification_info_overflow is
     * 2131952870, this line is 2131952926, and video_main_title is 2131952932.
     */
    public static final int ui_richie_no_internet_connection = 2131952926;
    public static final int video_main_title = 2131952932;
    /**
     * The six web_view_ and web_property entries fill 2131952974 to 2131952979, the last and
     * highest values in the class. Names spelled concent are used exactly as written. Renaming one
     * means updating every caller that reads it.
     */
    public static final int web_property_name = 2131952974;
    public static final int web_view_agent_app_name = 2131952975;
    public static final int web_view_camera_concent_message = 2131952976;
    public static final int web_view_location_concent_message = 2131952977;
    public static final int web_view_permission_concent_accept = 2131952978;
    public static final int web_view_permission_concent_decline = 2131952979;

    /**
     * The private constructor, together with the final class modifier, stops other code from
     * creating or extending instances. The class exists only to hold the constants, and nothing
     * ever needs an object of it.
     */
    private R$string() {
    }
}
