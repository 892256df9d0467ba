package com.fenravo.snap.checkedimageview;

/**
 * Data binding variable ids of this module's layouts (checked_image_view, follow_button).
 */
public class BR {
    public static final int _all = 0;
    public static final int checkSize = 1;
    public static final int data = 2;
    public static final int imageSize = 3;
}
