// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    private int network;

    public static IAdManager getInstance(Context context) {
        return new AdManager();
    }

    @Override
    public void setNetwork(int networkId) {
        network = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }
}
