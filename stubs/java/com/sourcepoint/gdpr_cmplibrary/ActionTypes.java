// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. The
// actions a user can take in the consent UI that the caller tells apart.
package com.sourcepoint.gdpr_cmplibrary;

public enum ActionTypes {
    SHOW_OPTIONS,
    MSG_CANCEL,
    PM_DISMISS
}
