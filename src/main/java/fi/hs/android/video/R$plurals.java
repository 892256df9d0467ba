/*
 * Holds int IDs for plural string resources, passed to Resources.getQuantityString(id, quantity,
 * args) so the text chosen can vary with a count according to the current locale's plural rules.
 * Values use type byte 0x11, so 2131820548 is 0x7F110004, entry 4. They are compile-time constants
 * copied into referencing classes.
 */
package fi.hs.android.video;

public final class R$plurals {
    /**
     * getQuantityString(id, 5, 5) selects the form for a count of 5 under the locale's rules and
     * then formats 5 into that form.
     */
    public static final int exo_controls_fastforward_by_amount_description = 2131820548;
    public static final int exo_controls_rewind_by_amount_description = 2131820549;
    /**
     * Entries 6 through 24 run consecutively across this block, one apart each.
     */
    public static final int joda_time_android_abbrev_in_num_days = 2131820550;
    public static final int joda_time_android_abbrev_in_num_hours = 2131820551;
    public static final int joda_time_android_abbrev_in_num_minutes = 2131820552;
    public static final int joda_time_android_abbrev_in_num_seconds = 2131820553;
    public static final int joda_time_android_abbrev_num_days_ago = 2131820554;
    public static final int joda_time_android_abbrev_num_hours_ago = 2131820555;
    public static final int joda_time_android_abbrev_num_minutes_ago = 2131820556;
    public static final int joda_time_android_abbrev_num_seconds_ago = 2131820557;
    public static final int joda_time_android_duration_hours = 2131820558;
    public static final int joda_time_android_duration_minutes = 2131820559;
    public static final int joda_time_android_duration_seconds = 2131820560;
    public static final int joda_time_android_in_num_days = 2131820561;
    public static final int joda_time_android_in_num_hours = 2131820562;
    public static final int joda_time_android_in_num_minutes = 2131820563;
    public static final int joda_time_android_in_num_seconds = 2131820564;
    public static final int joda_time_android_num_days_ago = 2131820565;
    public static final int joda_time_android_num_hours_ago = 2131820566;
    public static final int joda_time_android_num_minutes_ago = 2131820567;
    public static final int joda_time_android_num_seconds_ago = 2131820568;
    /**
     * Entry 26 (0x7F11001A), two past the last entry of the block above.
     */
    public static final int mtrl_badge_content_description = 2131820570;

    /**
     * The private constructor stops instantiation, leaving only the static constants.
     */
    private R$plurals() {
    }
}
