// Stand-in for Facebook Audience Network (not served): the error a load reports. This network has
// no ads, so every load is answered with NO_FILL on the main thread, to the listener set by then.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static void answerNoFill(final Ad ad, final Supplier<AbstractAdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AbstractAdListener l = listener.get();
                if (l != null) {
                    l.onError(ad, NO_FILL);
                }
            }
        });
    }
}
