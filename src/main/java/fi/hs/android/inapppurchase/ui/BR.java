package fi.hs.android.inapppurchase.ui;

/**
 * Data binding variable ids of this module's layouts (the iap feedback and restore fragments).
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
}
