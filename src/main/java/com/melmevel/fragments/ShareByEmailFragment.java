/*
 * Reuses the SMS invite screen and its selection, swapping the title, close action and contact
 * source for the device's e-mail contacts. On send, the picked addresses are joined into one
 * parameter and posted to the invite endpoint with the account identity, the share URL and any
 * referrer and campaign arguments. A successful reply is tracked with the invite count, then
 * either opens the contest success page or shows a toast and closes the activity. Any failure
 * shows a toast.
 */
package com.melmevel.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melmevel.activity.ShareFriendsActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.model.UserInviteResponse;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ExtraFeedTypeEnum;
import com.melmevel.utils.InviteFriendUtils;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the device's e-mail contacts; the picked ones are invited through the server.
 */
public class ShareByEmailFragment extends ShareBySmsFragment implements Callback<UserInviteResponse> {

    @Override
    int getTitle() {
        return R.string.invite_title_email;
    }

    @Override
    View.OnClickListener closeListener() {
        return new ShareByEmailFragmentCloseClickListener(this);
    }

    @Override
    List<ShareFriendItem> loadContacts() {
        return InviteFriendUtils.loadEmailList();
    }

    @Override
    void send(List<ShareFriendItem> friends) {
        // The base class passes its selectedItems list here from the send button.
        List<String> emails = new ArrayList<>();
        for (ShareFriendItem friend : friends) {
            emails.add(friend.getEmail());
        }
        UserProfileProvider provider = new UserProfileProvider();
        UserAccount account = UserAccount.getInstance();
        Map<String, String> params = provider.createBasePostParams();
        // The anonymous id is always sent; user id and e-mail only when the account has them, so a
        // signed-out user sends uuid without user_id or email.
        params.put("uuid", account.getAnonymousId());
        if (account.getUserId() != null) {
            params.put("user_id", account.getUserId());
        }
        if (account.getUserEmail() != null) {
            params.put("email", account.getUserEmail());
        }
        // All addresses go in one comma-separated value, e.g. picks A and B give A,B.
        params.put("friends", TextUtils.join(",", emails));
        params.put("url", getShareUrl(this));
        String referrer = getArgument(ShareFriendsActivity.FRAGMENT_ARGS_REFERRER);
        String campaign = getArgument(ShareFriendsActivity.FRAGMENT_ARGS_CAMPAIGN);
        if (referrer != null) {
            params.put("referrer", referrer);
        }
        if (campaign != null) {
            params.put("campaign", campaign);
        }
        provider.postUserInvite(params, this);
    }

    @Override
    public void onResponse(Call<UserInviteResponse> call, Response<UserInviteResponse> response) {
        // The reply may arrive after the screen closed; then nothing is shown or tracked.
        if (!isAdded()) {
            return;
        }
        // A successful HTTP reply still fails unless the body's meta status is 200.
        if (!response.isSuccessful() || response.body() == null || response.body().meta.status != 200) {
            onFailure(call, null);
            return;
        }
        Properties properties = new Properties();
        // selectedItems still holds the sent picks, so its size is the invite count.
        properties.put("count", selectedItems.size());
        properties.put("referrer", getArgument(ShareFriendsActivity.FRAGMENT_ARGS_REFERRER));
        TrackingProvider.track("Invited Friends By Email", properties);
        // A contest invite leads to the contest's success page; any other invite just closes.
        if (ExtraFeedTypeEnum.CONTEST.getString().equals(getArgument(ShareFriendsActivity.FRAGMENT_ARGS_CAMPAIGN))) {
            // Stays in the activity and replaces the list with the success page.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new InviteSuccessFragment()).commit();
        } else {
            Toast.makeText(getActivity(), getString(R.string.invite_sent, selectedItems.size()),
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onFailure(Call<UserInviteResponse> call, Throwable t) {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.invite_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
