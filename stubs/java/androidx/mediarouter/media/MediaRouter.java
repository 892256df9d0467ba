// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaRouter {
    private static MediaRouter instance;
    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone");
    private RouteInfo selectedRoute = defaultRoute;
    private MediaSessionCompat mediaSession;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) instance = new MediaRouter();
        return instance;
    }

    public void setMediaSessionCompat(MediaSessionCompat session) {
        mediaSession = session;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        selectedRoute = route;
    }

    public static class RouteInfo {
        private final String id;
        private final String name;

        RouteInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
