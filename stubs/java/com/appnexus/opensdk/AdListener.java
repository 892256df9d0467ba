// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// Told how an ad request went.
package com.appnexus.opensdk;

public interface AdListener {

    void onAdLoaded(AdView adView);

    void onAdLoaded(NativeAdResponse nativeAdResponse);

    void onAdRequestFailed(AdView adView, ResultCode resultCode);

    void onAdExpanded(AdView adView);

    void onAdCollapsed(AdView adView);

    void onAdClicked(AdView adView);

    void onAdClicked(AdView adView, String clickUrl);

    void onLazyAdLoaded(AdView adView);
}
