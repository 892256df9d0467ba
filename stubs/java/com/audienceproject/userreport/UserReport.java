// Stand-in for AudienceProject's UserReport SDK, com.audienceproject.userreport (not served by any
// registry), written from its callers fi.hs.android.analytics.AudienceProject and
// ReportSpamListener. Nothing leaves the device: the calls are taken and dropped.
package com.audienceproject.userreport;

import android.content.Context;

public class UserReport {

    private UserReport() {
    }

    public static UserReport configure(Context context, String publisherId, String mediaId, boolean debug) {
        return new UserReport();
    }

    public void setAnonymousTracking(boolean anonymous) {
    }

    public void trackScreenView() {
    }

    public void trackSectionScreenView(String sectionId) {
    }
}
