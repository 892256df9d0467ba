/*
 * Integer IDs for boolean resources; code passes these to resource lookups, which return the
 * configured true or false value.
 */
package fi.hs.android.onboarding;

public final class R$bool {
  /**
   * The private constructor prevents instances, so only the static fields are used.
   */
  private R$bool() {}

  public static final int abc_action_bar_embed_tabs=0x7f040000;

  public static final int abc_config_actionMenuItemAllCaps=0x7f040001;

  public static final int article_saving_enabled=0x7f040003;

  public static final int default_circle_indicator_centered=0x7f040028;

  public static final int default_circle_indicator_snap=0x7f040029;

  public static final int enable_system_alarm_service_default=0x7f04002b;

  public static final int enable_system_foreground_service_default=0x7f04002c;

  public static final int enable_system_job_service_default=0x7f04002d;

  public static final int enabled_spns=0x7f04002e;

  public static final int error_reporting_enabled_by_default=0x7f04002f;

  public static final int error_reporting_feature_enabled=0x7f040030;

  public static final int glimr_in_use=0x7f040032;

  public static final int mtrl_btn_textappearance_all_caps=0x7f040034;

  public static final int tts_enabled=0x7f04003a;

  public static final int workmanager_test_configuration=0x7f04003c;

  public static final int phone=0x7f040037;

  /**
   * Declared without an initializer, so it is not a compile-time constant: other classes read it
   * at run time and cannot use it as a switch case label.
   */
  public static final int onboarding_video;

  static {
    onboarding_video = 0x7f040036;
  }
}
