/*
 * After a successful Facebook login, logs the newly granted permissions. It then either starts a
 * fresh request or sends the cached friend list to the fragment's handler, and marks the user as
 * logged in. A cancel does nothing, and an error only prints its stack trace.
 */
package com.melmevel.fragments;

import android.os.Message;
import android.util.Log;

import com.melmevel.utils.ShareFriendsUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONArray;

// Facebook login callback
class ShareByFacebookFragmentCallback implements FacebookCallback<LoginResult> {
    final ShareByFacebookFragment fragment;

    ShareByFacebookFragmentCallback(ShareByFacebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        for (String permission : loginResult.getRecentlyGrantedPermissions()) {
            Log.d(ShareByFacebookFragment.TAG, "has permission=" + permission);
        }

        JSONArray friendList = ShareFriendsUtils.getFriendListFromCache();
        // resetTokenTimestamp is evaluated first, so it is called on every success. A fresh
        // request is made if it returns true or if there is no cached list; otherwise the cached
        // list is sent as message 0.
        if (ShareFriendsUtils.resetTokenTimestamp() || friendList == null) {
            fragment.makeMeRequest();
        } else {
            Message msg = fragment.mHandler.obtainMessage(0, friendList);
            fragment.mHandler.sendMessage(msg);
        }
        // The flag is set as soon as either branch has started, before the request or the handler
        // message finishes.
        fragment.userLogin = true;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException exception) {
        if (null != exception)
            exception.printStackTrace();
    }
}
