package fi.fenravo.kit.sanomakit_base.consent;

/**
 * IAB consent information as downloaded (JSON, read with Gson).
 */
public class ConsentInfo {

    private String consentString;
    private String subjectToGDPR;
    private boolean cmpPresent;

    public String getConsentString() {
        return consentString;
    }

    public String getSubjectToGDPR() {
        return subjectToGDPR;
    }

    public boolean isCmpPresent() {
        return cmpPresent;
    }
}
