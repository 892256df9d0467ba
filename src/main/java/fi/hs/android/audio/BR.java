/*
 * Integer ids of the data binding variables used in this module's layouts. Bindings compare
 * against them in setVariable and pass them to notifyPropertyChanged.
 */
package fi.hs.android.audio;

/**
 * Data binding variable ids of this module's layouts.
 */
public class BR {
    /**
     * Id 0 stands for every property: an observable field reporting it counts as a whole-value
     * change.
     */
    public static final int _all = 0;
    public static final int currentArticle = 1;
    public static final int currentItem = 2;
    public static final int data = 3;
    public static final int errorMessage = 4;
    public static final int handlers = 5;
    public static final int pictureUrl = 6;
    public static final int skipAmountSeconds = 7;
    public static final int status = 8;
    public static final int subscribeButtonData = 9;
    public static final int text = 10;
    public static final int title = 11;
}
