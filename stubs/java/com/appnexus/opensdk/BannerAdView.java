// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// A banner ad view with its request options, kept as set.
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends AdView {

    public List<AdSize> adSizes = new ArrayList<>();
    public int autoRefreshInterval;
    public boolean shouldServePSAs;
    public boolean allowNativeDemand;
    public boolean enableNativeRendering;
    public boolean enableCustomMacro;
    public boolean loadsInBackground;
    public boolean expandsToFitScreenWidth;
    public boolean resizeAdToFitContainer;
    public boolean lazyLoad;
    public int forceCreativeId;

    public BannerAdView(Context context) {
        super(context);
    }

    /** Shows a lazily loaded ad; none is ever loaded here. */
    public boolean loadLazyAd() {
        return false;
    }
}
