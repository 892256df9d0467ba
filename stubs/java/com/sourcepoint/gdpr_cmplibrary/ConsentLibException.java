// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. An error
// of the consent library, with the message the caller logs.
package com.sourcepoint.gdpr_cmplibrary;

public class ConsentLibException extends Exception {

    public final String consentLibErrorMessage;

    public ConsentLibException(String message) {
        super(message);
        consentLibErrorMessage = message;
    }
}
