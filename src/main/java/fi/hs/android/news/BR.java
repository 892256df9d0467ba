package fi.hs.android.news;

/**
 * Data binding variable ids of this module's layouts, as the Gradle build generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
    public static final int highlight = 2;
    public static final int negative = 3;
    public static final int showPicture = 4;
    public static final int size = 5;
    public static final int title = 6;
}
