// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. The
// actions a user can take in the consent UI: those the caller tells apart, and the message's
// accept-all and reject-all buttons.
package com.sourcepoint.gdpr_cmplibrary;

public enum ActionTypes {
    SHOW_OPTIONS,
    MSG_CANCEL,
    PM_DISMISS,
    ACCEPT_ALL,
    REJECT_ALL
}
