// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IAdInstance;

/** An ad of a slot; the stand-in never creates one because it answers with no ads. */
public abstract class AdInstance implements IAdInstance {
    public Ad ad;

    public static class Ad {
        public String adUnit;
    }
}
