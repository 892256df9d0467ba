// Stand-in for Chartbeat's Android SDK, com.chartbeat.androidsdk.Tracker (not served by any
// registry): the static calls of fi.fenravo.kit.sanomakit_analytics_chartbeat.Chartbeat, written
// from that caller. It keeps the tracker's state in memory and sends nothing anywhere.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Tracker {

    public static String accountId;
    public static String domain;
    /** "anonymous", "loggedIn" or "paid". */
    public static String userType = "anonymous";
    public static String viewId;
    public static String viewTitle;
    public static String appReferrer;
    public static List<String> sections;
    public static List<String> authors;
    public static List<String> zones;
    public static float viewLoadTime;
    public static int interactions;
    public static int typings;
    public static int trackedViews;

    private Tracker() {
    }

    public static synchronized void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    public static synchronized void setUserLoggedIn() {
        userType = "loggedIn";
    }

    public static synchronized void setUserPaid() {
        userType = "paid";
    }

    public static synchronized void setUserAnonymous() {
        userType = "anonymous";
    }

    public static synchronized void trackView(Context context, String viewId, String viewTitle) {
        trackView(context, viewId, viewTitle, -1, -1, -1, -1);
    }

    public static synchronized void trackView(Context context, String viewId, String viewTitle, int scrollPositionTop,
                                              int scrollWindowHeight, int totalContentHeight, int fullyRenderedDocWidth) {
        Tracker.viewId = viewId;
        Tracker.viewTitle = viewTitle;
        sections = null;
        authors = null;
        zones = null;
        viewLoadTime = 0;
        trackedViews++;
    }

    public static synchronized void userLeftView(String viewId) {
        if (viewId != null && viewId.equals(Tracker.viewId)) {
            Tracker.viewId = null;
            viewTitle = null;
        }
    }

    public static synchronized void userInteracted() {
        interactions++;
    }

    public static synchronized void userTyped() {
        typings++;
    }

    public static synchronized void setViewLoadTime(float seconds) {
        viewLoadTime = seconds;
    }

    public static synchronized void setAppReferrer(String referrer) {
        appReferrer = referrer;
    }

    public static synchronized void setSections(String commaSeparated) {
        sections = split(commaSeparated);
    }

    public static synchronized void setSections(List<String> sections) {
        Tracker.sections = sections;
    }

    public static synchronized void setAuthors(String commaSeparated) {
        authors = split(commaSeparated);
    }

    public static synchronized void setAuthors(List<String> authors) {
        Tracker.authors = authors;
    }

    public static synchronized void setZones(String commaSeparated) {
        zones = split(commaSeparated);
    }

    public static synchronized void setZones(List<String> zones) {
        Tracker.zones = zones;
    }

    public static synchronized void stopTracker() {
        viewId = null;
        viewTitle = null;
    }

    private static List<String> split(String commaSeparated) {
        return Arrays.asList(commaSeparated.split(","));
    }
}
