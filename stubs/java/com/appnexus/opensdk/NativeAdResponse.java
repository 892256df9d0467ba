// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// A native ad's content (no native ads are ever served here).
package com.appnexus.opensdk;

public interface NativeAdResponse {
}
