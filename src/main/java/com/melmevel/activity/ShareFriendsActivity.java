/*
 * Shows one share-with-friends screen, chosen from the intent's type extra: Facebook, SMS, or
 * email by default. The whole extras bundle becomes the fragment's arguments, so the launcher
 * supplies the url, tracking, referrer, source and campaign values under the keys declared here.
 * After the fragment is placed, a matching view event is tracked, and back closes the screen with
 * a slide-out animation.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.melmevel.api.TrackingProvider;
import com.melmevel.fragments.ShareByEmailFragment;
import com.melmevel.fragments.ShareByFacebookFragment;
import com.melmevel.fragments.ShareBySmsFragment;
import com.melmevel.news.malaysia.R;

public class ShareFriendsActivity extends BaseActivity {

    /**
     * Keys read by the share fragments from their arguments, which are the intent extras as a
     * whole.
     */
    public static final String FRAGMENT_ARGS_SHARE_URL = "ARGS_SHARE_URL";
    public static final String FRAGMENT_ARGS_TRACK_EVENT = "ARGS_TRACK_EVENT";
    public static final String FRAGMENT_ARGS_REFERRER = "ARGS_REFERRER";
    public static final String FRAGMENT_ARGS_SOURCE = "ARGS_SOURCE";
    public static final String FRAGMENT_ARGS_CAMPAIGN = "ARGS_CAMPAIGN";
    public static final String FRAGMENT_ARGS_TYPE = "ARGS_TYPE";

    /**
     * Values expected under FRAGMENT_ARGS_TYPE; anything else, or no value, selects email.
     */
    public static final String SHARE_TYPE_FB = "facebook";
    public static final String SHARE_TYPE_EMAIL = "email";
    public static final String SHARE_TYPE_SMS = "sms";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_friends_activity);

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        // The toolbar is hidden, so the title set below does not show while the bar stays hidden.
        getSupportActionBar().hide();

        String shareType = null;
        if (getIntent().getExtras() != null) {
            shareType = getIntent().getExtras().getString(FRAGMENT_ARGS_TYPE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        getSupportActionBar().setTitle(R.string.menu_share_friend);
        Fragment fragment = null;
        // The equals calls are made on the constants, so a null shareType falls through to email
        // without a NullPointerException.
        if (SHARE_TYPE_FB.equals(shareType)) {
            fragment = Fragment.instantiate(
                    ShareFriendsActivity.this, ShareByFacebookFragment.class.getName());
        } else if (SHARE_TYPE_SMS.equals(shareType)) {
            fragment = Fragment.instantiate(
                    ShareFriendsActivity.this, ShareBySmsFragment.class.getName());
        } else {
            fragment = Fragment.instantiate(
                    ShareFriendsActivity.this, ShareByEmailFragment.class.getName());
        }

        // If the intent has no extras, the fragment gets null arguments and none of the keys
        // above.
        fragment.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

        // Uses the same branch order as the fragment choice, so the tracked event always names the
        // screen shown.
        if (SHARE_TYPE_FB.equals(shareType)) {
            TrackingProvider.track("Viewed Facebook List");
        } else if (SHARE_TYPE_SMS.equals(shareType)) {
            TrackingProvider.track("Viewed SMS List");
        } else {
            TrackingProvider.track("Viewed Email List");
        }

    }

    /**
     * This and the next three lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit transition is applied after finish and slides out to the left.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_left);
    }

}
