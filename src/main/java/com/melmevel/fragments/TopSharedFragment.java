/*
 * Lists the day's top shared feeds in a RecyclerView and wires two footer buttons according to the
 * host activity. In WelcomeActivity, skip jumps the welcome pager and next moves to the following
 * page. In any other host, next becomes a back-to-top-stories button and skip keeps its layout
 * visibility. loadTopShared fetches on the API thread pool and replaces the contents of
 * topSharedList on the main thread; the adapter and the item listener both read that list.
 */
package com.melmevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.activity.WelcomeActivity;
import com.melmevel.adapters.TopSharedListAdapter;
import com.melmevel.api.EumakhApi;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Yesterday's most shared stories. Its buttons follow the host: inside the welcome pager they skip
 * or go on, in TopSharedActivity the button goes back to top stories.
 */
public class TopSharedFragment extends Fragment {
    /**
     * Number of feeds requested from the server.
     */
    private static final int TOP_SHARED_SIZE = 10;

    /**
     * Package-visible so TopSharedFragmentItemListener can map a clicked position to its Feed.
     * This file changes it only inside the main-thread post.
     */
    ArrayList<Feed> topSharedList = new ArrayList<>();
    private TopSharedListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top_shared_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvTopShared);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this same list instance, so the clear and addAll in loadTopShared show
        // up after notifyDataSetChanged.
        mAdapter = new TopSharedListAdapter(getActivity(), this, topSharedList, new TopSharedFragmentItemListener(this));
        list.setAdapter(mAdapter);

        TextView skip = (TextView) view.findViewById(R.id.btnTopSharedSkip);
        TextView next = (TextView) view.findViewById(R.id.btnTopSharedNext);
        if (getActivity() instanceof WelcomeActivity) {
            WelcomeActivity activity = (WelcomeActivity) getActivity();
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new TopSharedFragmentSkipClickListener(this, activity.mViewPager));
            next.setOnClickListener(new TopSharedFragmentNextClickListener(this, activity));
        } else {
            next.setText(R.string.top_shared_back_to_top_stories);
            next.setOnClickListener(new TopSharedFragmentBackClickListener(this));
        }

        // Runs on every onCreateView, so a recreated view fetches the list again.
        loadTopShared(getActivity().getApplicationContext());
        return view;
    }

    private void loadTopShared(final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadPoolManager.startApiRequestTask(() -> {
            final ArrayList<Feed> feeds = new ArrayList<>();
            // Requests TOP_SHARED_SIZE feeds with the "1" day argument. A null array skips the
            // loop and yields an empty list.
            JSONArray array = new EumakhApi(context).getTopSharedDays(TOP_SHARED_SIZE, "1");
            for (int i = 0; array != null && i < array.length(); i++) {
                try {
                    feeds.add(new Feed(array.getJSONObject(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The swap happens on the main thread because the adapter reads the list there.
            // Building feeds separately keeps the shown list intact while parsing runs.
            handler.post(() -> {
                topSharedList.clear();
                topSharedList.addAll(feeds);
                mAdapter.notifyDataSetChanged();
            });
        });
    }
}
