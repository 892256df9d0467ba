// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
