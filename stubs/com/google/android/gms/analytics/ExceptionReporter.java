// Stand-in for Google Analytics v4 of Play services (not served): an uncaught-exception handler
// that logs the parser's description of the crash.
package com.google.android.gms.analytics;

import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private ExceptionParser parser;

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("GoogleAnalytics", parser != null ? parser.getDescription(thread.getName(), throwable)
                : String.valueOf(throwable), throwable);
    }
}
