// Stand-in for AudienceProject's UserReport SDK, com.audienceproject.userreport (not served by any
// registry), written from its callers fi.hs.android.analytics.AudienceProject and
// ReportSpamListener. Nothing leaves the device: screen views are counted in memory.
package com.audienceproject.userreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UserReport {

    public final String publisherId;
    public final String mediaId;
    public final boolean debug;
    public boolean anonymousTracking;
    public int screenViews;
    public final List<String> sectionScreenViews = new ArrayList<>();

    private UserReport(String publisherId, String mediaId, boolean debug) {
        this.publisherId = publisherId;
        this.mediaId = mediaId;
        this.debug = debug;
    }

    public static UserReport configure(Context context, String publisherId, String mediaId, boolean debug) {
        return new UserReport(publisherId, mediaId, debug);
    }

    public void setAnonymousTracking(boolean anonymous) {
        anonymousTracking = anonymous;
    }

    public void trackScreenView() {
        screenViews++;
    }

    public void trackSectionScreenView(String sectionId) {
        sectionScreenViews.add(sectionId);
    }
}
