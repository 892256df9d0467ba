/*
 * Holds integer resource identifiers for animation and interpolator resources, one public static
 * final int per resource, which code passes to Android resource lookups such as loading an
 * animation. Each value follows the Android 0xPPTTEEEE layout: for abc_fade_in, 0x7f010000 splits
 * into package 0x7f, type 0x01 and entry 0x0000. The class is never instantiated, and only its
 * constants are read.
 */
package fi.hs.android.front;

public final class R$anim {
  /**
   * These are compile-time constant ints, so javac copies each value into every class that reads
   * it, and a changed value only takes effect in callers that are recompiled.
   */
  public static final int abc_fade_in = 0x7f010000;
  public static final int abc_fade_out = 0x7f010001;
  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
  public static final int abc_popup_enter = 0x7f010003;
  public static final int abc_popup_exit = 0x7f010004;
  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
  public static final int abc_slide_in_bottom = 0x7f010006;
  public static final int abc_slide_in_top = 0x7f010007;
  public static final int abc_slide_out_bottom = 0x7f010008;
  public static final int abc_slide_out_top = 0x7f010009;
  public static final int abc_tooltip_enter = 0x7f01000a;
  public static final int abc_tooltip_exit = 0x7f01000b;
  /**
   * Here the entry part is 0x000f, so the value is 0x7f010000 plus 15, and each identifier within
   * this type stays distinct so that a lookup maps it to one resource.
   */
  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;
  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;
  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;
  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;
  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;
  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;
  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;
  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;
  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;
  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;
  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;
  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;
  public static final int design_bottom_sheet_slide_in = 0x7f01001b;
  public static final int design_bottom_sheet_slide_out = 0x7f01001c;
  public static final int design_snackbar_in = 0x7f01001d;
  public static final int design_snackbar_out = 0x7f01001e;
  public static final int fragment_fast_out_extra_slow_in = 0x7f010021;
  public static final int front_fragment_fade_in = 0x7f010022;
  public static final int front_fragment_fade_out = 0x7f010023;
  public static final int live_icon_pulser = 0x7f010027;
  public static final int mtrl_bottom_sheet_slide_in = 0x7f010028;
  public static final int mtrl_bottom_sheet_slide_out = 0x7f010029;
  public static final int mtrl_card_lowers_interpolator = 0x7f01002a;
  public static final int slide_in_bottom = 0x7f01002f;
  public static final int slide_in_top_no_fade = 0x7f010032;
  public static final int slide_out_bottom = 0x7f010033;
  public static final int slide_out_top_no_fade = 0x7f010036;

  /**
   * The private constructor stops instantiation, so the class serves only as a namespace for its
   * constants.
   */
  private R$anim() {}
}
