// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// Told of app events that a creative sends (a name and its data).
package com.appnexus.opensdk;

public interface AppEventListener {

    void onAppEvent(AdView adView, String name, String data);
}
