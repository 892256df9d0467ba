// Stand-in for com.google.android.gms:play-services-analytics (not served by any registry): an
// uncaught-exception handler that reports to the tracker, then hands on to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
        this.exceptionParser = new StandardExceptionParser(context, java.util.Collections.emptyList());
    }

    public ExceptionParser getExceptionParser() {
        return exceptionParser;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The stub tracker only logs this description; no analytics hit is built or dispatched.
        tracker.sendException(exceptionParser.getDescription(thread != null ? thread.getName() : null, throwable), true);
        if (original != null) original.uncaughtException(thread, throwable);
    }
}
