/*
 * Integer ids name each layout variable in calls such as setVariable and notifyPropertyChanged;
 * _all, which is 0, stands for every variable at once.
 */
package fi.hs.android.article;

/**
 * Data binding variable ids of this module's layouts.
 */
public class BR {
    public static final int _all = 0;
    public static final int article = 1;
    public static final int data = 2;
    public static final int error = 9;
    public static final int articleSoftPaywallHandlers = 10;
    public static final int link = 3;
    public static final int media = 4;
    public static final int ordinal = 5;
    public static final int paragraph = 6;
    public static final int picture = 7;
    public static final int text = 8;
}
