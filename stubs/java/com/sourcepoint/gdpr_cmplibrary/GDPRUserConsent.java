// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. The
// user's consent as the library reports it.
package com.sourcepoint.gdpr_cmplibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDPRUserConsent {

    public String consentString;
    public Map<String, Object> TCData = new HashMap<>();
    public List<String> acceptedVendors = new ArrayList<>();
    public List<String> acceptedCategories = new ArrayList<>();
    public List<String> legIntCategories = new ArrayList<>();
    public List<String> specialFeatures = new ArrayList<>();
    public Map<String, VendorGrant> vendorGrants = new HashMap<>();

    public static class VendorGrant {
        public boolean vendorGrant;
        public Map<String, Boolean> purposeGrants = new HashMap<>();
    }
}
