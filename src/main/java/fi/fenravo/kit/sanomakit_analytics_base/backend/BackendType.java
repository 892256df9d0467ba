package fi.fenravo.kit.sanomakit_analytics_base.backend;

/**
 * The backends the kit knows: each names its client class (loaded by name, so a backend that the
 * app does not ship is left out) and its properties file in the app's assets.
 */
public enum BackendType {
    CHARTBEAT("fi.fenravo.kit.sanomakit_analytics_chartbeat.Chartbeat", "chartbeat.properties"),
    GTM("fi.fenravo.kit.sanomakit_analytics_gtm.Gtm", "gtm.properties"),
    KRUX("fi.fenravo.kit.sanomakit_analytics_krux.Krux", "krux.properties");

    private final String backendClientName;
    private final String defaultPropertyName;

    BackendType(String backendClientName, String defaultPropertyName) {
        this.backendClientName = backendClientName;
        this.defaultPropertyName = defaultPropertyName;
    }

    public String getBackendClientName() {
        return backendClientName;
    }

    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }
}
