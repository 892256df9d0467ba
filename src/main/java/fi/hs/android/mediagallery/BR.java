package fi.hs.android.mediagallery;

/**
 * Data binding variable ids of this module's layouts.
 */
public class BR {
    public static final int _all = 0;
    public static final int picture = 1;
}
