// Stand-in for com.google.android.gms:play-services-analytics (not served by any registry): describes
// an exception by its class, the first stack frame and the thread name.
package com.google.android.gms.analytics;

import android.content.Context;
import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {}

    protected String getDescription(Throwable cause, StackTraceElement element, String threadName) {
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (element != null) {
            description.append(" (@").append(element.getClassName()).append(':').append(element.getMethodName())
                    .append(':').append(element.getLineNumber()).append(')');
        }
        if (threadName != null) description.append(" {").append(threadName).append('}');
        return description.toString();
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) cause = cause.getCause();
        StackTraceElement[] trace = cause.getStackTrace();
        // Takes the top frame, while the real parser prefers the first frame from the app's or
        // additional packages, both ignored here.
        return getDescription(cause, trace.length > 0 ? trace[0] : null, threadName);
    }
}
