package fi.hs.android.front;

/**
 * Data binding variable ids of this module's layouts (front_activity, front_toolbar_text_link).
 */
public class BR {
    public static final int _all = 0;
    public static final int onClick = 1;
    public static final int subscribeButtonData = 2;
    public static final int text = 3;
}
