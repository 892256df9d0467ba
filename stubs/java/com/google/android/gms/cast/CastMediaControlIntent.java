// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    private CastMediaControlIntent() {
    }

    /** The MediaRouter control category of a Cast receiver application. */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) throw new IllegalArgumentException("applicationId cannot be null");
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
