// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served by any registry), written
// from its caller fi.hs.android.analytics.CdpProviderImpl. Nothing leaves the device: an
// event holds its XDM map.
package com.adobe.marketing.mobile;

import java.util.Map;

public final class ExperienceEvent {

    private final Map<String, Object> xdmSchema;

    private ExperienceEvent(Map<String, Object> xdmSchema) {
        this.xdmSchema = xdmSchema;
    }

    @Override
    public String toString() {
        return "ExperienceEvent" + xdmSchema;
    }

    public static final class Builder {
        private Map<String, Object> xdmSchema;

        public Builder setXdmSchema(Map<String, Object> schema) {
            xdmSchema = schema;
            return this;
        }

        public ExperienceEvent build() {
            return new ExperienceEvent(xdmSchema);
        }
    }
}
