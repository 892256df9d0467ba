// Stand-in for Chartbeat's Android SDK, com.chartbeat.androidsdk.Tracker (not served by any
// registry): the static calls of fi.fenravo.kit.sanomakit_analytics_chartbeat.Chartbeat, written
// from that caller. It takes the calls and sends nothing anywhere.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.List;

/**
 * Every method is empty, unlike Chartbeat's tracker, which starts on setupTracker and sends pings
 * with view, section, author and engagement data.
 */
public final class Tracker {

    private Tracker() {
    }

    public static synchronized void setupTracker(String accountId, String domain, Context context) {
    }

    public static synchronized void setUserLoggedIn() {
    }

    public static synchronized void setUserPaid() {
    }

    public static synchronized void setUserAnonymous() {
    }

    public static synchronized void trackView(Context context, String viewId, String viewTitle) {
    }

    public static synchronized void trackView(Context context, String viewId, String viewTitle, int scrollPositionTop,
                                              int scrollWindowHeight, int totalContentHeight, int fullyRenderedDocWidth) {
    }

    public static synchronized void userLeftView(String viewId) {
    }

    public static synchronized void userInteracted() {
    }

    public static synchronized void userTyped() {
    }

    public static synchronized void setViewLoadTime(float seconds) {
    }

    public static synchronized void setAppReferrer(String referrer) {
    }

    public static synchronized void setSections(String commaSeparated) {
    }

    public static synchronized void setSections(List<String> sections) {
    }

    public static synchronized void setAuthors(String commaSeparated) {
    }

    public static synchronized void setAuthors(List<String> authors) {
    }

    public static synchronized void setZones(String commaSeparated) {
    }

    public static synchronized void setZones(List<String> zones) {
    }

    public static synchronized void stopTracker() {
    }
}
