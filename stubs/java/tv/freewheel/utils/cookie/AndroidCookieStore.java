// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.utils.cookie;

import android.content.Context;

public class AndroidCookieStore {
    /** The context the SDK keeps for its cookie store; the player clears it on release. */
    public static Context context;
}
