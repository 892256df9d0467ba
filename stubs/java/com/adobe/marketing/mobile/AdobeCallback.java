// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// callback a caller hands to MobileCore.start.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
