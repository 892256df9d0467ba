// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/** A session with a cast device; the stand-in never creates one. */
public abstract class CastSession extends Session {
    public abstract CastDevice getCastDevice();

    public abstract void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException;

    public abstract PendingResult<Status> sendMessage(String namespace, String message);
}
