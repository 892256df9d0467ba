package fi.hs.android.issues;

/**
 * Data binding variable ids of this module's layouts, as the Gradle build generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
    public static final int date = 2;
    public static final int title = 3;
    public static final int titleLines = 4;
}
