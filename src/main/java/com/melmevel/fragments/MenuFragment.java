/*
 * Menu tab built on a NavigationView. Item selection, layout passes and profile clearing are
 * handled by separate listener classes, while "contact us" and header taps are handled inline. The
 * header shows the signed-in user's name and avatar or a guest profile, refreshed on each
 * onResume. setupRateApp opens the Play Store, and setupShareApp wraps the app link in a Feed so
 * ShareUtils can share it like an article.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.activity.UserSettingsActivity;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ExtraFeedTypeEnum;
import com.melmevel.utils.FeedbackAndContactsUtils;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.InviteFriendUtils;
import com.melmevel.utils.ReviewModuleUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.UserAccount;

/**
 * The home's "Menu" tab: the profile header and the navigation items.
 */
public class MenuFragment extends Fragment {

    /**
     * Sent both inside the shared app link and to ShareUtils, so shares from here carry one
     * referrer.
     */
    private static final String REFERRER = "app sidebar";

    NavigationView navigationView;
    private ImageView mAvatar;
    private TextView mName;
    private View mClearProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new MenuNavigationListener(this));
        // A MenuItem click listener that returns true consumes the click, so the navigation
        // listener is not called for "contact us".
        navigationView.getMenu().findItem(R.id.nav_contact_us).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FeedbackAndContactsUtils.sendContactUs(getContext(), FeedbackAndContactsUtils.FROM_SETTINGS);
                return true;
            }
        });
        navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new MenuGlobalLayoutListener(this));

        // Header 0 comes from the layout and holds the avatar, name and clear views.
        View header = navigationView.getHeaderView(0);
        mAvatar = (ImageView) header.findViewById(R.id.avatar_image);
        mName = (TextView) header.findViewById(R.id.avatar_name);
        mClearProfile = header.findViewById(R.id.tvClear);
        // The clear option is visible only for a signed-in user, as setupDefaultProfile sets.
        mClearProfile.setOnClickListener(new MenuClearProfileClickListener(this));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserSettingsActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile may have been edited or signed in elsewhere meanwhile.
        setupDefaultProfile();
    }

    /**
     * Shows the signed-in user's name and avatar, or the guest profile.
     */
    void setupDefaultProfile() {
        UserAccount account = UserAccount.getInstance();
        if (account.checkUserLogin()) {
            mName.setText(account.getUserName());
            ImageUtils.getInstance().loadCircleImage(getContext(), mAvatar, account.getUserAvatar(), 0);
            mClearProfile.setVisibility(View.VISIBLE);
        } else {
            mName.setText(R.string.menu_guest);
            mAvatar.setImageResource(R.mipmap.default_avatar_image);
            // A guest has no profile to clear, so the option is hidden.
            mClearProfile.setVisibility(View.GONE);
        }
    }

    void setupRateApp() {
        ReviewModuleUtils.goToPlayStore(getContext());
    }

    void setupShareApp() {
        // The Feed only carries the share text and link so ShareUtils can share the app like an
        // article.
        Feed feed = new Feed();
        feed.setTitle(getString(R.string.share_app_text));
        feed.setUrl(InviteFriendUtils.getAppLink(REFERRER, InviteFriendUtils.INVITE_TYPE_BY_SHARE,
                ExtraFeedTypeEnum.APP_SHARE.getString()));
        // The app-share type string is used both here and as the link's extra type in setUrl
        // above.
        feed.setExtraActionType(ExtraFeedTypeEnum.APP_SHARE.getString());
        ShareUtils.share(feed, getContext(), this, REFERRER);
    }
}
