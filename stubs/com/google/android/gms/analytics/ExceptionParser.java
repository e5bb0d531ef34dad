// Stand-in for Google Analytics v4 of Play services (not served): describes a crash for a report.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
