// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: one
// handle of an Edge Network answer (there is no network here, so none is ever made).
package com.adobe.marketing.mobile;

import java.util.List;
import java.util.Map;

public final class EdgeEventHandle {

    private final List<Map<String, Object>> payload;

    public EdgeEventHandle(List<Map<String, Object>> payload) {
        this.payload = payload;
    }

    public List<Map<String, Object>> getPayload() {
        return payload;
    }
}
