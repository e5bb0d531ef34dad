/*
 * Logs in to Facebook with the user_friends permission, or reuses a current token that has it, and
 * reports the result to a callback object that holds this fragment. makeMeRequest asks the Graph
 * API for the friends; the list is cached, then handed to the main thread as message 0 through
 * mHandler. There it becomes ShareFriendItem objects, stored on the application and shown in the
 * list. The send button opens a share dialog for the invite link with the picked friend ids
 * tagged, or starts a login first when userLogin is false.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melmevel.EumakhApplication;
import com.melmevel.adapters.ShareFriendsAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ShareFriendsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs in to Facebook, lists the user's friends and shares the invite link with the picked ones
 * tagged.
 */
public class ShareByFacebookFragment extends Fragment implements Handler.Callback, View.OnClickListener {
    static final String TAG = "ShareByFacebookFragment";
    /**
     * Required on the current token for logIn to skip the login screen.
     */
    private static final String PERMISSION_FRIENDS = "user_friends";

    /**
     * Runs handleMessage on the main thread, so the Graph callback can hand over results from
     * whichever thread it runs on.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Read by the send button; false makes it start a login instead of sharing.
     */
    boolean userLogin;
    ShareFriendsAdapter listAdapter;
    /**
     * Joined with commas into the label by updateFriendTagItems.
     */
    List<String> friendTagItems = new ArrayList<>();
    private List<ShareFriendItem> mFriends = new ArrayList<>();
    /**
     * Receives the login activity results forwarded from onActivityResult.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private final ShareByFacebookFragmentCallback mLoginCallback = new ShareByFacebookFragmentCallback(this);
    private TextView mFriendLabel;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_friends, container, false);
        ((Toolbar) view.findViewById(R.id.share_toolbar)).setTitle(R.string.invite_title_facebook);
        mFriendLabel = (TextView) view.findViewById(R.id.share_friend_label);
        mListView = (ListView) view.findViewById(R.id.share_friend_list);
        mListView.setOnItemClickListener(new ShareByFacebookFragmentItemClickListener(this));
        view.findViewById(R.id.share_close).setOnClickListener(new ShareByFacebookFragmentCloseClickListener(this));
        view.findViewById(R.id.share_send).setOnClickListener(this);

        // Registered before logIn, so a result from the login screen reaches mLoginCallback.
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginCallback);
        logIn();
        return view;
    }

    /** A still valid token with the friends permission skips the login screen. */
    private void logIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired() && token.getPermissions().contains(PERMISSION_FRIENDS)) {
            // Feeds the existing token into the same callback a fresh login would reach, with its
            // granted and declined permissions.
            mLoginCallback.onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
        } else {
            // Opens the Facebook login for this fragment; its result comes back through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList(PERMISSION_FRIENDS));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the callback manager never sees the login result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void makeMeRequest() {
        // Uses the token that is current at call time, so a login must have finished first.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), this::onFriendsLoaded);
        Bundle parameters = new Bundle();
        // Asks only for id, name and picture, the fields handleMessage reads.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void onFriendsLoaded(JSONArray friends, GraphResponse response) {
        // A null list is treated as a failed request; the toast is skipped if the fragment is
        // detached.
        if (friends == null) {
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.network_connection_problem, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        ShareFriendsUtils.saveFriendListToCache(friends);
        // Parsing and view updates run on the main thread through handleMessage, with 0 as the
        // message code.
        mHandler.obtainMessage(0, friends).sendToTarget();
    }

    /** Message 0 carries the friends as a JSONArray. */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes or a detached fragment leaves the message unhandled.
        if (msg.what != 0 || !isAdded()) {
            return false;
        }
        JSONArray friends = (JSONArray) msg.obj;
        // A new list each time, so the earlier adapter keeps its old data until it is replaced
        // below.
        mFriends = new ArrayList<>();
        for (int i = 0; i < friends.length(); i++) {
            // The opt getters give empty strings for missing fields instead of throwing; a friend
            // without picture data keeps no picture url.
            JSONObject friend = friends.optJSONObject(i);
            ShareFriendItem item = new ShareFriendItem();
            item.setId(friend.optString("id"));
            item.setName(friend.optString("name"));
            // Marks the photo as a URL, unlike the contact photo ids used by the SMS screen.
            item.setPhotoType("type_url");
            JSONObject picture = friend.optJSONObject("picture");
            if (picture != null && picture.optJSONObject("data") != null) {
                item.setPictureUrl(picture.optJSONObject("data").optString("url"));
            }
            mFriends.add(item);
        }
        EumakhApplication.getApplication(getActivity()).setUserFriends(mFriends);
        listAdapter = new ShareFriendsAdapter(getActivity(), mFriends);
        mListView.setAdapter(listAdapter);
        return true;
    }

    void updateFriendTagItems() {
        // E.g. picks Ann and Bo show "Ann, Bo"; an empty list hides the label.
        mFriendLabel.setText(TextUtils.join(", ", friendTagItems));
        mFriendLabel.setVisibility(friendTagItems.isEmpty() ? View.GONE : View.VISIBLE);
        // Needs the friends to have loaded, since listAdapter is set in handleMessage.
        listAdapter.notifyDataSetChanged();
    }

    /** The send button: shares the invite link with the picked friends tagged. */
    @Override
    public void onClick(View view) {
        // The picks are read from each item's selected flag, not from friendTagItems.
        List<String> ids = new ArrayList<>();
        for (ShareFriendItem friend : mFriends) {
            if (friend.isSelected()) {
                ids.add(friend.getId());
            }
        }
        // A pick is checked before login, so nothing happens until at least one friend is chosen.
        if (ids.isEmpty()) {
            Toast.makeText(getActivity(), R.string.invite_pick_friend, Toast.LENGTH_SHORT).show();
        } else if (!userLogin) {
            logIn();
        } else {
            // The link follows the same argument rules as the SMS screen, and the picked ids
            // become the tagged people.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(ShareBySmsFragment.getShareUrl(this)))
                    .setPeopleIds(ids)
                    .build();
            new ShareDialog(this).show(content);
            // Tracked when the dialog opens, not when the share completes.
            TrackingProvider.track("Tagged Facebook Friends");
        }
    }
}
