package fi.hs.android.weather;

/**
 * Data binding variable ids of this module's layouts (weather_view).
 */
public class BR {
    public static final int _all = 0;
    public static final int clickListener = 1;
    public static final int imageResId = 2;
    public static final int location = 3;
    public static final int temperature = 4;
    public static final int visible = 5;
}
