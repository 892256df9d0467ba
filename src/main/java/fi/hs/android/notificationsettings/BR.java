package fi.hs.android.notificationsettings;

/**
 * Data binding variable ids of this module's layouts (notification settings and its rows).
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int notificationsEnabled = 2;
}
