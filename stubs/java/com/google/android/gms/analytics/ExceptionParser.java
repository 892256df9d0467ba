// Stand-in for com.google.android.gms:play-services-analytics (not served by any registry).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
