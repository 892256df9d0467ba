// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served by any registry): an ImageView
// whose scale the gallery pager reads; this stand-in does not zoom, so the scale stays 1.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /** The current zoom; 1 when the picture is shown whole. */
    public float getScale() {
        return 1f;
    }
}
