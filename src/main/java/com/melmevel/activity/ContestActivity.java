/*
 * Shows the contest, starting with the sign-in fragment and switching to the invite fragment when
 * a JoinContestEvent arrives on the default EventBus. The activity stays registered on the bus
 * from onCreate to onDestroy. Every creation, rotations included, tracks a view event carrying the
 * referrer extra.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.melmevel.api.TrackingProvider;
import com.melmevel.events.JoinContestEvent;
import com.melmevel.fragments.ContestSignInFragment;
import com.melmevel.fragments.InviteToAppFragment;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The contest: sign in and join (ContestSignInFragment), then invite friends (InviteToAppFragment).
 * Extra ARGS_REFERRER tells where it was opened from.
 */
public class ContestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contest_activity);
        getSupportActionBar().setTitle(R.string.contest_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registration must come before the join event can arrive; onDestroy undoes it so the bus
        // stops delivering to a finished screen.
        EventBus.getDefault().register(this);

        // After recreation the fragment manager restores the current fragment itself; adding one
        // again here would put sign-in back over the invite page.
        if (savedInstanceState == null) {
            Fragment fragment = new ContestSignInFragment();
            // The fragment receives every intent extra, ARGS_REFERRER included.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        Properties properties = new Properties();
        // getStringExtra yields null when the extra is absent.
        properties.put("referrer", getIntent().getStringExtra("ARGS_REFERRER"));
        TrackingProvider.track("Viewed Contest", properties);
    }

    @Subscribe
    public void onEvent(JoinContestEvent event) {
        TrackingProvider.track("Joined Contest");
        // The transaction is not added to the back stack, so back leaves the screen instead of
        // returning to sign-in.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new InviteToAppFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
