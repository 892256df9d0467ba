/*
 * Holds int constants that identify array resources; the class cannot be instantiated.
 */
package fi.hs.android.audioplayer;

public final class R$array {
    private R$array() {}

    public static final int backend_flavors = 0x7f030000;

    public static final int exo_playback_speeds = 0x7f030003;

    public static final int exo_speed_multiplied_by_100 = 0x7f030004;
}
