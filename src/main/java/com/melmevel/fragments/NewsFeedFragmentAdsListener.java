/*
 * Reacts to native ad load results for a news feed fragment. A successful load turns external ads
 * on and, if ExternalAdUtils then reports an ad, asks the fragment for a native ad. An error logs
 * its message and turns external ads off.
 */
package com.melmevel.fragments;

import android.util.Log;

import com.melmevel.utils.ExternalAdUtils;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

//    Native Ads Management
class NewsFeedFragmentAdsListener implements NativeAdsManager.Listener {
    final NewsFeedFragment fragment;

    NewsFeedFragmentAdsListener(NewsFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdsLoaded() {
        ExternalAdUtils.setExternalAdEnabled(true);
        if (ExternalAdUtils.HasExternalAd())
            fragment.requestNativeAd();
    }

    @Override
    public void onAdError(AdError error) {
        Log.e("native ad", error.getErrorMessage());
        ExternalAdUtils.setExternalAdEnabled(false);
    }
}
