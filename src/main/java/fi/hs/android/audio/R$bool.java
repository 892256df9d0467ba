/*
 * Holds integer identifiers for boolean resources; code passes them to Android resource lookups
 * such as Resources.getBoolean, which returns the value chosen for the current device
 * configuration.
 */
package fi.hs.android.audio;

public final class R$bool {
    /**
     * Each identifier packs package, type and entry fields into one int, so 0x7f050000 means
     * package 0x7f, type 0x05, entry 0; every identifier here shares type 0x05.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int article_saving_enabled = 0x7f050003;
    public static final int default_circle_indicator_centered = 0x7f050028;
    public static final int default_circle_indicator_snap = 0x7f050029;
    public static final int enable_facebook_blockquote = 0x7f05002a;
    public static final int enable_system_alarm_service_default = 0x7f05002b;
    public static final int enable_system_foreground_service_default = 0x7f05002c;
    public static final int enable_system_job_service_default = 0x7f05002d;
    public static final int enabled_spns = 0x7f05002e;
    public static final int error_reporting_enabled_by_default = 0x7f05002f;
    public static final int error_reporting_feature_enabled = 0x7f050030;
    public static final int glimr_in_use = 0x7f050032;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050034;
    public static final int news_teaser_xs_show_ingress = 0x7f050035;
    public static final int onboarding_video = 0x7f050036;
    public static final int phone = 0x7f050037;
    public static final int tts_enabled = 0x7f05003a;
    public static final int workmanager_test_configuration = 0x7f05003c;

    /**
     * Private constructor keeps the class from being instantiated.
     */
    private R$bool() {}
}
