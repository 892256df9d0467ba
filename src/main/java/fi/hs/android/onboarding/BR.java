package fi.hs.android.onboarding;

/**
 * Data binding variable ids of this module's layouts (the onboarding steps).
 */
public class BR {
    public static final int _all = 0;
    public static final int accept = 1;
    public static final int complete = 2;
    public static final int data = 3;
}
