/*
 * Runs sign-in as pages of a pager that cannot be swiped and is advanced only in code. The screen
 * listens on the default EventBus on the main thread. A successful sign-in closes the screen when
 * the secret settings are already done, and otherwise moves to the next page; a skip closes the
 * screen.
 */
package com.melmevel.activity;

import android.os.Bundle;

import com.melmevel.adapters.SignInPagerAdapter;
import com.melmevel.events.SignInSkipEvent;
import com.melmevel.events.SignInSuccessEvent;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.CustomViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in, then the secret name and secret image a user needs for the discussions. The extras
 * become the sign-in page's arguments.
 */
public class SignInActivity extends BaseActivity {
    public static final String ARGS_SHOW_SIGN_IN_ONLY = "ARGS_SHOW_SIGN_IN_ONLY";
    public static final String EXTRA_SIGN_IN_REFERRER = "EXTRA_SIGN_IN_REFERRER";

    private CustomViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        mViewPager = (CustomViewPager) findViewById(R.id.sign_in_pager);
        // Swiping is disabled; pages change only through nextPage.
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(new SignInPagerAdapter(getSupportFragmentManager(), getIntent().getExtras()));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves to the next page, or closes the screen after the last one.
     */
    public void nextPage() {
        // With three pages, page 1 moves on to page 2, while on page 2 next is 3, equal to the
        // count, so the screen finishes.
        int next = mViewPager.getCurrentItem() + 1;
        if (next < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(next);
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignInSuccessEvent event) {
        // When checkSecretSetting returns true, the remaining setup pages are skipped.
        if (UserAccount.getInstance().checkSecretSetting()) {
            finish();
        } else {
            nextPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignInSkipEvent event) {
        finish();
    }
}
