// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// The SDK-wide settings: taken and not kept; nothing is collected or sent here.
package com.appnexus.opensdk;

public final class SDKSettings {

    private SDKSettings() {
    }

    public static void setLocationEnabled(boolean enabled) {
    }

    public static void setLocationDecimalDigits(int digits) {
    }

    public static void setDeviceDataCollectionDisabled(boolean disabled) {
    }
}
