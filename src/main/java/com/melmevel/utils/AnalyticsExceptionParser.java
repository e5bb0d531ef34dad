package com.melmevel.utils;

import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Reports a crash with its thread and full stack trace instead of a one-line summary.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return "Thread: " + threadName + ", Exception: " + Log.getStackTraceString(throwable);
    }
}
