// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast;

public final class Cast {
    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
