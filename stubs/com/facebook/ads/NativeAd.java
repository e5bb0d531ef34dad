// Stand-in for Facebook Audience Network (not served): a native ad that never gets content; a load
// is answered with AdError.NO_FILL, and its texts and icon stay null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    public static class Image {
    }

    private AbstractAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(this, () -> listener);
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
