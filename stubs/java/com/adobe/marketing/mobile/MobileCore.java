// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the calls
// are taken and dropped; start() answers its callback at once.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.Map;

public final class MobileCore {

    private MobileCore() {
    }

    public static void setApplication(Application app) {
    }

    public static void setLogLevel(LoggingMode mode) {
    }

    public static void start(AdobeCallback<?> callback) {
        if (callback != null) callback.call(null);
    }

    public static void configureWithAppID(String id) {
    }

    public static void resetIdentities() {
    }

    public static void lifecyclePause() {
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
    }

    public static void setAdvertisingIdentifier(String id) {
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
    }
}
