/*
 * Holds int IDs for array resources; each value packs 0x7F, type byte 0x03 and an entry index, so
 * 2130903040 is 0x7F030000, entry 0.
 */
package fi.hs.android.video;

public final class R$array {
    public static final int backend_flavors = 2130903040;
    public static final int cast_expanded_controller_default_control_buttons = 2130903041;
    public static final int cast_mini_controller_default_control_buttons = 2130903042;
    public static final int exo_playback_speeds = 2130903043;
    public static final int exo_speed_multiplied_by_100 = 2130903044;

    private R$array() {
    }
}
