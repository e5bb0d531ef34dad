package com.melmevel;

import android.Manifest;
import android.content.Context;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device under Robolectric: by Robolectric's naming rule it runs the manifest's application through
 * this subclass, which first does what a device's installer does for the app (grants the manifest's
 * install-time permissions) and leaves out Google Play services, which this device doesn't have.
 */
public class TestEumakhApplication extends EumakhApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, "com.google.android.c2dm.permission.RECEIVE",
                "com.android.vending.BILLING", com.melmevel.news.malaysia.Manifest.permission.C2D_MESSAGE);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
