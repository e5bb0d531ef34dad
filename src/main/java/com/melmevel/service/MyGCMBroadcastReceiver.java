/*
 * Tells the GCM library which service to start: GCMIntentServiceExtended in the same package when
 * that class exists in the build, otherwise GCMIntentService itself.
 */
package com.melmevel.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class  MyGCMBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        String className = GCMIntentService.class.getName() + "Extended";
        String newClassName = className;

        try {
            // Only checks that the class exists. The library starts the service from the returned
            // name.
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            // No extended service in this build, fall back to the base service
            newClassName = GCMIntentService.class.getName();
        }
        return newClassName;
    }
}
