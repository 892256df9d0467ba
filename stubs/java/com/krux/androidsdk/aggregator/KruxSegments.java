// Stand-in for the Krux (Salesforce DMP) Android SDK, com.krux.androidsdk.aggregator (not served by
// any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux: the callback that
// receives the user's segments as one comma-separated string.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    void getSegments(String segments);
}
