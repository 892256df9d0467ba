/*
 * Maps layout resource names to int IDs that are passed to LayoutInflater.inflate or
 * setContentView to build view hierarchies. Each value is 0x7F0E0000 plus an entry index in the
 * low 16 bits, so a single type can hold at most 65536 entries. The indices rise with the fields
 * here but skip ranges, so neither neighbouring values nor field counts tell where a given layout
 * sits. As static final ints they are copied into referencing classes when those compile, so a
 * changed value here does not reach callers that are not recompiled.
 */
package fi.hs.android.video;

/**
 * Final with a private constructor, so it serves only as a holder of constants and can be neither
 * subclassed nor instantiated.
 */
public final class R$layout {
    /**
     * 2131623936 is 0x7F0E0000: package byte 0x7F, type byte 0x0E, entry 0; the fields that follow
     * count up by one through entry 27.
     */
    public static final int abc_action_bar_title_item = 2131623936;
    public static final int abc_action_bar_up_container = 2131623937;
    public static final int abc_action_menu_item_layout = 2131623938;
    public static final int abc_action_menu_layout = 2131623939;
    public static final int abc_action_mode_bar = 2131623940;
    public static final int abc_action_mode_close_item_material = 2131623941;
    public static final int abc_activity_chooser_view = 2131623942;
    public static final int abc_activity_chooser_view_list_item = 2131623943;
    public static final int abc_alert_dialog_button_bar_material = 2131623944;
    public static final int abc_alert_dialog_material = 2131623945;
    public static final int abc_alert_dialog_title_material = 2131623946;
    public static final int abc_cascading_menu_item_layout = 2131623947;
    public static final int abc_dialog_title_material = 2131623948;
    public static final int abc_expanded_menu_layout = 2131623949;
    public static final int abc_list_menu_item_checkbox = 2131623950;
    public static final int abc_list_menu_item_icon = 2131623951;
    public static final int abc_list_menu_item_layout = 2131623952;
    public static final int abc_list_menu_item_radio = 2131623953;
    public static final int abc_popup_menu_header_item_layout = 2131623954;
    public static final int abc_popup_menu_item_layout = 2131623955;
    public static final int abc_screen_content_include = 2131623956;
    public static final int abc_screen_simple = 2131623957;
    public static final int abc_screen_simple_overlay_action_mode = 2131623958;
    public static final int abc_screen_toolbar = 2131623959;
    public static final int abc_search_dropdown_item_icons_2line = 2131623960;
    public static final int abc_search_view = 2131623961;
    public static final int abc_select_dialog_material = 2131623962;
    public static final int abc_tooltip = 2131623963;
    /**
     * Entry 29 (0x7F0E001D) follows entry 27, so the values step by two here rather than by one.
     */
    public static final int activity_front_webview = 2131623965;
    public static final int activity_issue_reading = 2131623966;
    public static final int activity_transparent = 2131623967;
    public static final int activity_webview = 2131623968;
    /**
     * 2131624101 is 0x7F0E00A5, entry 165, directly after entry 32 above; an ID must never be
     * derived by adding an offset to a neighbouring field.
     */
    public static final int browser_actions_context_menu_page = 2131624101;
    public static final int browser_actions_context_menu_row = 2131624102;
    /**
     * Entry 168 (0x7F0E00A8); the field above is 166, so this run restarts after skipping one
     * index.
     */
    public static final int cast_expanded_controller_activity = 2131624104;
    public static final int cast_help_text = 2131624105;
    public static final int cast_intro_overlay = 2131624106;
    public static final int cast_mini_controller = 2131624107;
    public static final int cast_tracks_chooser_dialog_layout = 2131624108;
    public static final int cast_tracks_chooser_dialog_row_layout = 2131624109;
    /**
     * Entry 183 (0x7F0E00B7); from here the values run one apart up to entry 203.
     */
    public static final int controls_overlay = 2131624119;
    public static final int custom_dialog = 2131624120;
    public static final int design_bottom_navigation_item = 2131624121;
    public static final int design_bottom_sheet_dialog = 2131624122;
    public static final int design_layout_snackbar = 2131624123;
    public static final int design_layout_snackbar_include = 2131624124;
    public static final int design_layout_tab_icon = 2131624125;
    public static final int design_layout_tab_text = 2131624126;
    public static final int design_menu_item_action_area = 2131624127;
    public static final int design_navigation_item = 2131624128;
    public static final int design_navigation_item_header = 2131624129;
    public static final int design_navigation_item_separator = 2131624130;
    public static final int design_navigation_item_subheader = 2131624131;
    public static final int design_navigation_menu = 2131624132;
    public static final int design_navigation_menu_item = 2131624133;
    public static final int design_text_input_end_icon = 2131624134;
    public static final int design_text_input_start_icon = 2131624135;
    public static final int dialogs_bottom_dialog = 2131624136;
    public static final int dialogs_bottom_dialog_button = 2131624137;
    public static final int dialogs_button = 2131624138;
    public static final int dialogs_default = 2131624139;
    /**
     * Entry 213 (0x7F0E00D5); the values stay consecutive through entry 224.
     */
    public static final int exo_list_divider = 2131624149;
    public static final int exo_player = 2131624150;
    public static final int exo_player_control_view = 2131624151;
    public static final int exo_player_view = 2131624152;
    public static final int exo_styled_player_control_ffwd_button = 2131624153;
    public static final int exo_styled_player_control_rewind_button = 2131624154;
    public static final int exo_styled_player_control_view = 2131624155;
    public static final int exo_styled_player_view = 2131624156;
    public static final int exo_styled_settings_list = 2131624157;
    public static final int exo_styled_settings_list_item = 2131624158;
    public static final int exo_styled_sub_settings_list_item = 2131624159;
    public static final int exo_track_selection_dialog = 2131624160;
    /**
     * Entries 226 and 227 sit by themselves between 224 and 253.
     */
    public static final int fragment_pages = 2131624162;
    public static final int fragment_video = 2131624163;
    /**
     * 2131624189 is 0x7F0E00FD, entry 253; the run from here passes 0x7F0E00FF into 0x7F0E0100 at
     * entry 256 with the type byte unchanged, because the index has 16 bits.
     */
    public static final int maggio_toc_entry = 2131624189;
    public static final int main = 2131624190;
    public static final int material_chip_input_combo = 2131624191;
    public static final int material_clock_display = 2131624192;
    public static final int material_clock_display_divider = 2131624193;
    public static final int material_clock_period_toggle = 2131624194;
    public static final int material_clock_period_toggle_land = 2131624195;
    public static final int material_clockface_textview = 2131624196;
    public static final int material_clockface_view = 2131624197;
    public static final int material_radial_view_group = 2131624198;
    public static final int material_textinput_timepicker = 2131624199;
    public static final int material_time_chip = 2131624200;
    public static final int material_time_input = 2131624201;
    public static final int material_timepicker = 2131624202;
    public static final int material_timepicker_dialog = 2131624203;
    public static final int material_timepicker_textinput_display = 2131624204;
    /**
     * Entry 277 (0x7F0E0115) starts a consecutive run that reaches entry 320 at the last
     * date-range field.
     */
    public static final int mr_cast_dialog = 2131624213;
    public static final int mr_cast_group_item = 2131624214;
    public static final int mr_cast_group_volume_item = 2131624215;
    public static final int mr_cast_header_item = 2131624216;
    public static final int mr_cast_media_metadata = 2131624217;
    public static final int mr_cast_route_item = 2131624218;
    public static final int mr_chooser_dialog = 2131624219;
    public static final int mr_chooser_list_item = 2131624220;
    public static final int mr_controller_material_dialog_b = 2131624221;
    public static final int mr_controller_volume_item = 2131624222;
    public static final int mr_picker_dialog = 2131624223;
    public static final int mr_picker_header_item = 2131624224;
    public static final int mr_picker_route_item = 2131624225;
    public static final int mr_playback_control = 2131624226;
    public static final int mr_volume_control = 2131624227;
    public static final int mtrl_alert_dialog = 2131624228;
    public static final int mtrl_alert_dialog_actions = 2131624229;
    public static final int mtrl_alert_dialog_title = 2131624230;
    public static final int mtrl_alert_select_dialog_item = 2131624231;
    public static final int mtrl_alert_select_dialog_multichoice = 2131624232;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131624233;
    public static final int mtrl_calendar_day = 2131624234;
    public static final int mtrl_calendar_day_of_week = 2131624235;
    public static final int mtrl_calendar_days_of_week = 2131624236;
    public static final int mtrl_calendar_horizontal = 2131624237;
    public static final int mtrl_calendar_month = 2131624238;
    public static final int mtrl_calendar_month_labeled = 2131624239;
    public static final int mtrl_calendar_month_navigation = 2131624240;
    public static final int mtrl_calendar_months = 2131624241;
    public static final int mtrl_calendar_vertical = 2131624242;
    public static final int mtrl_calendar_year = 2131624243;
    public static final int mtrl_layout_snackbar = 2131624244;
    public static final int mtrl_layout_snackbar_include = 2131624245;
    public static final int mtrl_navigation_rail_item = 2131624246;
    public static final int mtrl_picker_actions = 2131624247;
    public static final int mtrl_picker_dialog = 2131624248;
    public static final int mtrl_picker_fullscreen = 2131624249;
    public static final int mtrl_picker_header_dialog = 2131624250;
    public static final int mtrl_picker_header_fullscreen = 2131624251;
    public static final int mtrl_picker_header_selection_text = 2131624252;
    public static final int mtrl_picker_header_title_text = 2131624253;
    public static final int mtrl_picker_header_toggle = 2131624254;
    public static final int mtrl_picker_text_input_date = 2131624255;
    public static final int mtrl_picker_text_input_date_range = 2131624256;
    /**
     * Entry 321 (0x7F0E0141), directly after 320; the next field jumps to 358.
     */
    public static final int pridarel_cast_dialog = 2131624257;
    /**
     * 2131624294 is 0x7F0E0166, entry 358; the consecutive run from here ends at entry 377 with
     * the second article layout.
     */
    public static final int notification_action = 2131624294;
    public static final int notification_action_tombstone = 2131624295;
    public static final int notification_item = 2131624296;
    public static final int notification_media_action = 2131624297;
    public static final int notification_media_cancel_action = 2131624298;
    public static final int notification_settings_activity = 2131624299;
    public static final int notification_settings_layout = 2131624300;
    public static final int notification_template_big_media = 2131624301;
    public static final int notification_template_big_media_custom = 2131624302;
    public static final int notification_template_big_media_narrow = 2131624303;
    public static final int notification_template_big_media_narrow_custom = 2131624304;
    public static final int notification_template_custom_big = 2131624305;
    public static final int notification_template_icon_group = 2131624306;
    public static final int notification_template_lines_media = 2131624307;
    public static final int notification_template_media = 2131624308;
    public static final int notification_template_media_custom = 2131624309;
    public static final int notification_template_part_chronometer = 2131624310;
    public static final int notification_template_part_time = 2131624311;
    public static final int notifications_article_image = 2131624312;
    public static final int notifications_article_text = 2131624313;
    /**
     * Entry 403 (0x7F0E0193); the next field is 405 and the one after is 411, so values nearby are
     * spaced unevenly.
     */
    public static final int player_view = 2131624339;
    public static final int richie_tab_fragment = 2131624341;
    public static final int sample_native_message = 2131624347;
    /**
     * Entries 424 to 426 run together; the block below starts at 442.
     */
    public static final int select_dialog_item_material = 2131624360;
    public static final int select_dialog_multichoice_material = 2131624361;
    public static final int select_dialog_singlechoice_material = 2131624362;
    /**
     * Entry 442 (0x7F0E01BA); four consecutive values end at 445, and 448 follows.
     */
    public static final int spns_inbox_item_list_item = 2131624378;
    public static final int spns_inbox_message_list_fragment = 2131624379;
    public static final int spns_inbox_popup_dialog = 2131624380;
    public static final int spread_buttons = 2131624381;
    public static final int support_simple_spinner_dropdown_item = 2131624384;
    /**
     * 2131624391 is 0x7F0E01C7, entry 455; the consecutive run from here reaches entry 470 at the
     * grid layout.
     */
    public static final int test_action_chip = 2131624391;
    public static final int test_chip_zero_corner_radius = 2131624392;
    public static final int test_design_checkbox = 2131624393;
    public static final int test_design_radiobutton = 2131624394;
    public static final int test_navigation_bar_item_layout = 2131624395;
    public static final int test_reflow_chipgroup = 2131624396;
    public static final int test_toolbar = 2131624397;
    public static final int test_toolbar_custom_background = 2131624398;
    public static final int test_toolbar_elevation = 2131624399;
    public static final int test_toolbar_surface = 2131624400;
    public static final int text_view_with_line_height_from_appearance = 2131624401;
    public static final int text_view_with_line_height_from_layout = 2131624402;
    public static final int text_view_with_line_height_from_style = 2131624403;
    public static final int text_view_with_theme_line_height = 2131624404;
    public static final int text_view_without_line_height = 2131624405;
    public static final int thumbnail_grid_fragment = 2131624406;
    /**
     * Entries 472 and 473 come just before the last run of three, 477 to 479.
     */
    public static final int toolbar = 2131624408;
    public static final int toolbar_title = 2131624409;
    /**
     * Entry 477 (0x7F0E01DD); the final field, 2131624415, is entry 479, the highest layout index
     * declared here.
     */
    public static final int video_activity = 2131624413;
    public static final int video_big_notification = 2131624414;
    public static final int video_web_activity = 2131624415;

    /**
     * The private constructor stops instantiation; callers use the constants directly, e.g.
     * inflater.inflate(R$layout.main, parent, false) for the layout with entry 254.
     */
    private R$layout() {
    }
}
