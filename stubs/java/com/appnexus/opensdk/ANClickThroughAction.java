// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// Where a click on an ad opens its landing page.
package com.appnexus.opensdk;

public enum ANClickThroughAction {
    OPEN_DEVICE_BROWSER
}
