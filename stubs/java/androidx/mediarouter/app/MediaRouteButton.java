// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.mediarouter.media.MediaRouteSelector;

/** The Cast button; with no cast devices it stays hidden. */
public class MediaRouteButton extends View {
    private MediaRouteSelector routeSelector;
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public MediaRouteSelector getRouteSelector() {
        return routeSelector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        routeSelector = selector;
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }
}
