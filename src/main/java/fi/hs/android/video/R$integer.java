/*
 * Maps integer resource names to int IDs; code reads the stored number through
 * Resources.getInteger(id), so a field holds only the lookup key, never the configured number
 * itself. Every value has 0x7F0C in its top 16 bits and an entry index in its low 16 bits. Because
 * they are compile-time constants, the IDs are copied into referencing classes, which must be
 * rebuilt if a value here changes.
 */
package fi.hs.android.video;

public final class R$integer {
    /**
     * 2131492864 is 0x7F0C0000: package byte 0x7F, type byte 0x0C, entry 0; the next field is
     * entry 1.
     */
    public static final int abc_config_activityDefaultDur = 2131492864;
    public static final int abc_config_activityShortDur = 2131492865;
    public static final int app_bar_elevation_anim_duration = 2131492866;
    /**
     * The entry index jumps from 2 to 8 here (2131492872 is 0x7F0C0008), so indices are sparse and
     * adjacent fields need not differ by one.
     */
    public static final int bottom_sheet_slide_duration = 2131492872;
    public static final int cancel_button_image_alpha = 2131492873;
    public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131492874;
    public static final int config_tooltipAnimTime = 2131492875;
    /**
     * Entry 13 (0x7F0C000D); the property number is read with
     * Resources.getInteger(R$integer.consent_property_id), not by using 2131492877 itself.
     */
    public static final int consent_property_id = 2131492877;
    public static final int default_circle_indicator_orientation = 2131492878;
    public static final int design_snackbar_text_max_lines = 2131492879;
    public static final int design_tab_indicator_anim_duration_ms = 2131492880;
    public static final int dialogs_bottom_dialog_margin_weight = 2131492881;
    public static final int dialogs_bottom_dialog_weight = 2131492882;
    public static final int exo_media_button_opacity_percentage_disabled = 2131492883;
    public static final int exo_media_button_opacity_percentage_enabled = 2131492884;
    /**
     * 2131492885 is 0x7F0C0015, entry 21, which is a resource key distinct from whatever number
     * the resource stores.
     */
    public static final int google_play_services_version = 2131492885;
    public static final int hide_password_duration = 2131492886;
    /**
     * Entry 27 (0x7F0C001B), five past the field above, and the start of a run of consecutive
     * indices up to 49.
     */
    public static final int magazine_autoclean_count = 2131492891;
    public static final int material_motion_duration_long_1 = 2131492892;
    public static final int material_motion_duration_long_2 = 2131492893;
    public static final int material_motion_duration_medium_1 = 2131492894;
    public static final int material_motion_duration_medium_2 = 2131492895;
    public static final int material_motion_duration_short_1 = 2131492896;
    public static final int material_motion_duration_short_2 = 2131492897;
    public static final int material_motion_path = 2131492898;
    public static final int mr_cast_volume_slider_layout_animation_duration_ms = 2131492899;
    public static final int mr_controller_volume_group_list_animation_duration_ms = 2131492900;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms = 2131492901;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms = 2131492902;
    public static final int mr_update_routes_delay_ms = 2131492903;
    public static final int mtrl_badge_max_character_count = 2131492904;
    public static final int mtrl_btn_anim_delay_ms = 2131492905;
    public static final int mtrl_btn_anim_duration_ms = 2131492906;
    public static final int mtrl_calendar_header_orientation = 2131492907;
    public static final int mtrl_calendar_selection_text_lines = 2131492908;
    public static final int mtrl_calendar_year_selector_span = 2131492909;
    public static final int mtrl_card_anim_delay_ms = 2131492910;
    public static final int mtrl_card_anim_duration_ms = 2131492911;
    public static final int mtrl_chip_anim_duration = 2131492912;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131492913;
    /**
     * Entry 55 (0x7F0C0037); the field after it is entry 56, the highest index declared in this
     * class.
     */
    public static final int show_password_duration = 2131492919;
    public static final int status_bar_notification_info_maxnum = 2131492920;

    /**
     * The private constructor stops instantiation; access goes through the static constants.
     */
    private R$integer() {
    }
}
