// Stand-in for the Krux (Salesforce DMP) Android SDK, com.krux.androidsdk.aggregator (not served by
// any registry), written from fi.fenravo.kit.sanomakit_analytics_krux.Krux, which only passes it on
// (as null): the callback for answers to consent requests.
package com.krux.androidsdk.aggregator;

public interface KruxConsentCallback {
}
