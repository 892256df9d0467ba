// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// log levels the caller picks from.
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR,
    VERBOSE
}
