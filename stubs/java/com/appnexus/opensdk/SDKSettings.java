// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// The SDK-wide settings. Kept in memory; nothing is collected or sent here.
package com.appnexus.opensdk;

public final class SDKSettings {

    public static boolean locationEnabled = true;
    public static int locationDecimalDigits = -1;
    public static boolean deviceDataCollectionDisabled;

    private SDKSettings() {
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setLocationDecimalDigits(int digits) {
        locationDecimalDigits = digits;
    }

    public static void setDeviceDataCollectionDisabled(boolean disabled) {
        deviceDataCollectionDisabled = disabled;
    }
}
