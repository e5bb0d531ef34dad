// Stand-in for Facebook Audience Network (not served): an empty banner view; a load is answered
// with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AbstractAdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(this, () -> listener);
    }
}
