// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

/**
 * The Cast button: hidden while no cast device is found. As in the library, a click while a cast
 * route is selected opens the controller dialog of its dialog factory (the device chooser, for a
 * click with no route selected, is not stood in).
 */
public class MediaRouteButton extends View {
    private static final String CONTROLLER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVisibility(MediaRouter.getInstance(getContext()).getRoutes().size() > 1 ? VISIBLE : GONE);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    private boolean showDialog() {
        MediaRouter router = MediaRouter.getInstance(getContext());
        FragmentActivity activity = activity();
        if (router.getSelectedRoute().isDefault() || activity == null) return false;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) return false;
        dialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
        return true;
    }

    private FragmentActivity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return (FragmentActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }
}
