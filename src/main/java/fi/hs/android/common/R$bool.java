/*
 * Holds named int constants for boolean settings in the Android resource-class style, grouped in a
 * class that cannot be instantiated. Each value is distinct, and the values rise with declaration
 * order.
 */
package fi.hs.android.common;

public final class R$bool {

    /**
     * The private constructor blocks instances, so the class serves only as a namespace for its
     * static fields.
     */
    private R$bool() {}

    /**
     * These are compile-time constants, so Java inlines them into referencing classes, which must
     * be recompiled if a value changes.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;

    public static final int abc_config_actionMenuItemAllCaps = 2131034113;

    public static final int article_saving_enabled = 2131034115;

    public static final int default_circle_indicator_centered = 2131034152;

    public static final int default_circle_indicator_snap = 2131034153;

    public static final int enable_system_alarm_service_default = 2131034155;

    public static final int enable_system_foreground_service_default = 2131034156;

    public static final int enable_system_job_service_default = 2131034157;

    public static final int enabled_spns = 2131034158;

    public static final int error_reporting_enabled_by_default = 2131034159;

    public static final int error_reporting_feature_enabled = 2131034160;

    public static final int glimr_in_use = 2131034162;

    public static final int mtrl_btn_textappearance_all_caps = 2131034164;

    public static final int onboarding_video = 2131034166;

    public static final int phone = 2131034167;

    public static final int tts_enabled = 2131034170;

    public static final int workmanager_test_configuration = 2131034172;
}
