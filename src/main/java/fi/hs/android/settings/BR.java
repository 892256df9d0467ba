package fi.hs.android.settings;

/**
 * Data binding variable ids of this module's layouts (the settings rows).
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
}
