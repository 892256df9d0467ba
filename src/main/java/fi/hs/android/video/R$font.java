/*
 * Holds int IDs for font resources under type byte 0x09, so 2131296316 is 0x7F09003C, entry 60,
 * and each ID is a key for a font lookup through Resources.
 */
package fi.hs.android.video;

public final class R$font {
    public static final int hs_icons = 2131296316;
    public static final int roboto = 2131296337;
    public static final int roboto_bold = 2131296338;
    public static final int roboto_bold_italic = 2131296339;
    public static final int roboto_italic = 2131296340;
    public static final int roboto_medium_numbers = 2131296341;
    public static final int roboto_regular = 2131296342;

    private R$font() {
    }
}
