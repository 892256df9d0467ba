package fi.hs.android.tag;

/**
 * Data binding variable ids of this module's layouts, as the Gradle build generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int checkedImageViewData = 1;
    public static final int data = 2;
    public static final int hasTags = 3;
    public static final int inSuggestedTagsActivity = 4;
    public static final int loggedIn = 5;
}
