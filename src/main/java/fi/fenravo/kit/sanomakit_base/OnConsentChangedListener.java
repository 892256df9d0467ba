package fi.fenravo.kit.sanomakit_base;

/**
 * Told when the stored IAB consent string changes.
 */
public interface OnConsentChangedListener {

    void onConsentChanged(String consentString);
}
