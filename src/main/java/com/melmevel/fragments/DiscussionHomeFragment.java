/*
 * Hosts the discussion tabs in a ViewPager and reports which tab is showing. Each page change goes
 * through HomePageChangeListener, and trackViewDiscussionPage turns the position into a referrer
 * name, posts it on the EventBus and sends an analytics event. The fragment whose view was created
 * last is returned by getInstance until it is destroyed. onActivityResult shows a congratulation
 * dialog after a topic is posted, with a link that opens it.
 */
package com.melmevel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.adapters.DiscussionHomePagerAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.DiscussionEvents;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;
import com.segment.analytics.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * The discussions home: boards, trending, recent and my activity tabs, with the create-topic
 * button and an offline bar.
 */
public class DiscussionHomeFragment extends Fragment {
    /**
     * Indexed by pager position, so it needs one entry per tab; with these four names, a fifth tab
     * would throw in trackViewDiscussionPage.
     */
    private static final String[] PAGE_REFERRERS = {"board", "trending", "recent", "activities"};
    private static DiscussionHomeFragment instance;

    FloatingActionButton mFab;
    String referrer;
    private View mOfflineBar;

    public static DiscussionHomeFragment newInstance() {
        return new DiscussionHomeFragment();
    }

    public static DiscussionHomeFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_home_fragment, container, false);
        // Set on every view creation; onDestroy clears it only while it still points to this
        // fragment.
        instance = this;
        mOfflineBar = view.findViewById(R.id.offline_bar);
        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.discussion_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.discussion_tabs);

        DiscussionHomePagerAdapter adapter = new DiscussionHomePagerAdapter(getChildFragmentManager(), getContext());
        // An offscreen limit of count minus one keeps every tab alive; with 4 tabs the limit is 3.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Custom tab views can be set only after setupWithViewPager has created the tabs.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        viewPager.addOnPageChangeListener(new HomePageChangeListener(this));
        mFab.setOnClickListener(new CreateTopicClickListener(this));
        mFab.hide();
        // The pager sends no page-selected callback for the first page, so position 0 is reported
        // here.
        trackViewDiscussionPage(0);
        checkOffline();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer fragment may have taken the static slot already, and it must not be cleared.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows the offline bar while there is no network connection.
     */
    public void checkOffline() {
        // Does nothing before the view exists.
        if (mOfflineBar != null) {
            boolean online = SettingsUtils.getInstance().checkNetworkConnected();
            mOfflineBar.setVisibility(online ? View.GONE : View.VISIBLE);
        }
    }

    void trackViewDiscussionPage(int position) {
        referrer = PAGE_REFERRERS[position];
        EventBus.getDefault().post(new DiscussionEvents.DiscussionPageChangedEvent(referrer));
        Properties properties = new Properties();
        properties.put("referrer", referrer);
        TrackingProvider.track("Viewed Discussion Page", properties);
    }

    void showUnableToCreateTopicDialog() {
        View view = View.inflate(getContext(), R.layout.sign_in_dialog, null);
        ((TextView) view.findViewById(R.id.oops_title)).setText(R.string.oops);
        ((TextView) view.findViewById(R.id.oops_desc)).setText(R.string.oops_discussion_beginner);
        TextView button = (TextView) view.findViewById(R.id.btnSignIn);
        button.setText(R.string.ok_got_it);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).show();
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.ivClose).setOnClickListener(dismiss);
        button.setOnClickListener(dismiss);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3982 with RESULT_OK goes on; data is then expected to carry a
        // serializable "result".
        if (requestCode != 3982 || resultCode != Activity.RESULT_OK) {
            return;
        }
        final PostDiscussionResult result = (PostDiscussionResult) data.getSerializableExtra("result");
        View view = View.inflate(getContext(), R.layout.discussion_congratulation_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).show();
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvViewTopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getContext(), DiscussionDetailActivity.class);
                // Opens the newly posted topic by the id in the returned result.
                intent.putExtra("ARGS_DISCUSSION_ID", result.id);
                startActivity(intent);
            }
        });
    }
}
