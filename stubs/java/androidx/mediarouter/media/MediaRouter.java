// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast; a test can
// give it a cast device (addCastDevice).
package androidx.mediarouter.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    private static MediaRouter instance;
    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone");
    private final List<RouteInfo> routes = new ArrayList<>(Collections.singletonList(defaultRoute));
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

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    /**
     * Not in the library, whose routes come from route providers: a cast device found on the
     * network, as a test gives one. removeCastDevice takes it away (and selects the default route
     * if it was selected).
     */
    public RouteInfo addCastDevice(String name) {
        RouteInfo route = new RouteInfo("cast-" + routes.size(), name);
        routes.add(route);
        return route;
    }

    public void removeCastDevice(RouteInfo route) {
        routes.remove(route);
        if (selectedRoute == route) selectedRoute = defaultRoute;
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

        public boolean isDefault() {
            return "DEFAULT_ROUTE".equals(id);
        }
    }
}
