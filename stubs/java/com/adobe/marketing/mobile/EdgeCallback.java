// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: the
// callback for an Edge Network answer.
package com.adobe.marketing.mobile;

import java.util.List;

public interface EdgeCallback {
    void onComplete(List<EdgeEventHandle> handles);
}
