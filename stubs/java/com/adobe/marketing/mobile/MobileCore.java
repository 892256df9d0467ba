// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// core keeps what it is told in memory; start() answers its callback at once.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.Map;

public final class MobileCore {

    public static Application application;
    public static LoggingMode logLevel = LoggingMode.ERROR;
    public static String appId;
    public static String advertisingIdentifier;
    public static MobilePrivacyStatus privacyStatus;
    public static boolean started;
    /** True between lifecycleStart and lifecyclePause. */
    public static boolean lifecycleRunning;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void start(AdobeCallback<?> callback) {
        started = true;
        if (callback != null) callback.call(null);
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void resetIdentities() {
        advertisingIdentifier = null;
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    public static void setAdvertisingIdentifier(String id) {
        advertisingIdentifier = id;
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
    }
}
