package com.melmevel;

import android.Manifest;
import android.content.Context;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device under Robolectric: by Robolectric's naming rule it runs the manifest's application through
 * this subclass, which first does what a device's installer does for the app (grants the manifest's
 * install-time permissions), leaves out Google Play services, which this device doesn't have, and names its
 * virtual machine as a device's does (libraries such as Retrofit then deliver callbacks on the main thread).
 */
public class TestEumakhApplication extends EumakhApplication {
    @Override
    protected void attachBaseContext(Context base) {
        System.setProperty("java.vm.name", "Dalvik");
        super.attachBaseContext(base);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, "com.google.android.c2dm.permission.RECEIVE",
                "com.android.vending.BILLING", com.melmevel.news.malaysia.Manifest.permission.C2D_MESSAGE);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
