package fi.hs.android.fronttopcenterwidget;

/**
 * Data binding variable ids of this module's layouts (front_top_center_widget).
 */
public class BR {
    public static final int _all = 0;
    public static final int data = 1;
}
