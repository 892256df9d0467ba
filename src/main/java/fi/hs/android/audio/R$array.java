/*
 * Holds integer identifiers for array resources, resolved at run time through Android resource
 * lookups.
 */
package fi.hs.android.audio;

public final class R$array {
    public static final int backend_flavors = 0x7f030000;
    public static final int cast_expanded_controller_default_control_buttons = 0x7f030001;
    public static final int cast_mini_controller_default_control_buttons = 0x7f030002;
    public static final int followButtonLabels = 0x7f030005;

    /**
     * Blocks instantiation, since only constants live here.
     */
    private R$array() {}
}
