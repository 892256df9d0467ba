// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Manages cast sessions; without cast devices there is never a current session. */
public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public Session getCurrentSession() {
        return null;
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }
}
