package fi.hs.android.bottomnavigation;

/**
 * Data binding variable ids of this module's layouts (bottom_navigation_item).
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
}
