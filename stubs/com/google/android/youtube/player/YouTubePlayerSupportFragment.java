// Stand-in for the YouTube Android Player API (not served): the player is a plain view that names
// the cued video in place of a video surface, and initialize always succeeds at once.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {
    private TextView mSurface;
    private String mVideoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void cueVideo(String videoId) {
        mVideoId = videoId;
        if (mSurface != null) {
            mSurface.setText("\u25B6 " + videoId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSurface = new TextView(getActivity());
        mSurface.setGravity(Gravity.CENTER);
        mSurface.setBackgroundColor(0xFF000000);
        mSurface.setTextColor(0xFFFFFFFF);
        if (mVideoId != null) {
            cueVideo(mVideoId);
        }
        return mSurface;
    }
}
