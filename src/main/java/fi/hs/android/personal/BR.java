package fi.hs.android.personal;

/**
 * Data binding variable ids of this module's layouts, as the Gradle build generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
}
