/*
 * Shows a stored feed's title and summary and embeds a YouTube player for its video. onCreateView
 * looks the feed up by the content id argument, fills the text views, and opens the share flow
 * when the flag is set. It then adds a YouTubePlayerSupportFragment as a child and initializes it
 * with this fragment as listener. On success the feed's video is cued, not started, unless the
 * player restored its own state.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.melmevel.activity.ContentViewActivity;
import com.melmevel.constant.DeveloperKey;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ShareUtils;

/**
 * A video item in the YouTube player, with its title and summary below.
 */
public class YoutubeVideoFragment extends Fragment implements YouTubePlayer.OnInitializedListener {
    /**
     * Null when no stored feed matches; the text views keep their layout content and no video is
     * cued.
     */
    private Feed item;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtube_video_fragment, container, false);
        item = RealmHandler.getItemByContentId(getArguments().getString(ContentViewActivity.FRAGMENT_ARGS_SELECTED_CONTENT_ID));
        if (item != null) {
            ((TextView) view.findViewById(R.id.tvVideoTitle)).setText(Html.fromHtml(item.getTitle()));
            ((TextView) view.findViewById(R.id.tvVideoSummary)).setText(item.getSummary());
            if (getArguments().getBoolean(ContentViewActivity.FRAGMENT_ARGS_SHARE_ARTICLE)) {
                ShareUtils.share(item, getActivity(), "notification share");
            }
        }
        YouTubePlayerSupportFragment player = YouTubePlayerSupportFragment.newInstance();
        // The player goes into the child fragment manager, so it lives in this fragment's
        // flYoutubePlayer container and follows its lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.flYoutubePlayer, player).commit();
        player.initialize(DeveloperKey.DEVELOPER_KEY, this);
        return view;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true, the player has brought back its earlier state, and cueing
        // again would reset it.
        if (!wasRestored && item != null) {
            player.cueVideo(item.getVideoId());
        }
    }

    /**
     * Failure is ignored, so the player area stays without a video.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }
}
