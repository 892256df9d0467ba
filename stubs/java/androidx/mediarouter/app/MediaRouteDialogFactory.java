// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.app;

/** Makes the dialog fragments a MediaRouteButton shows. */
public class MediaRouteDialogFactory {
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
