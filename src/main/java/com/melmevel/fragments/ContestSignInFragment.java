/*
 * Handles a Google sign-in through a GoogleApiClient that is connected only while the fragment is
 * started. resolveSignInError starts the resolution of the last connection failure when it has
 * one; otherwise it reports a connection that is already open or connects again. onConnected calls
 * signIn when isSignInClicked is set and no user is logged in. signIn takes the device's first
 * Google account, stores its email, and posts the user to the server on a pool thread. Back on the
 * UI thread it clears the request and shows the join button instead of the sign-in button.
 */
package com.melmevel.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.UserAccount;

/**
 * The contest page: read the contest post, sign in with Google, then join.
 */
public class ContestSignInFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code given to startResolutionForResult; the resolution's result goes to the activity
     * under this code.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    GoogleApiClient mGoogleApiClient;
    /** The user asked to sign in; kept until signed in. */
    boolean isSignInClicked;
    /** A resolution may be started for the current attempt. */
    boolean mSignInClicked;
    /**
     * Last failure from onConnectionFailed; it is cleared when its resolution cannot be started.
     */
    private ConnectionResult mConnectionResult;
    private SignInButton mSignInButton;
    private View mJoinButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_sign_in, container, false);
        mSignInButton = (SignInButton) view.findViewById(R.id.btnSignIn);
        mJoinButton = view.findViewById(R.id.contest_join);
        UserAccount.setGooglePlusButtonText(mSignInButton, getString(R.string.contest_sign_in));
        mSignInButton.setOnClickListener(new SignInClickListener(this));
        mJoinButton.setOnClickListener(new JoinContestClickListener(this));
        view.findViewById(R.id.contest_blog_link).setOnClickListener(new BlogLinkClickListener(this));
        // A new client is built with each view; onStart connects it and onStop disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .build();
        updateView();
        return view;
    }

    /**
     * Exactly one of the two buttons is visible: join when logged in, sign in otherwise.
     */
    private void updateView() {
        boolean login = UserAccount.getInstance().checkUserLogin();
        mSignInButton.setVisibility(login ? View.GONE : View.VISIBLE);
        mJoinButton.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    void resolveSignInError() {
        // There are three cases: start the resolution of a resolvable failure, run onConnected
        // directly when already connected, or connect and wait for a callback.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // Drops the result that could not be resolved and reconnects, so the next failure
                // comes in fresh.
                mConnectionResult = null;
                mGoogleApiClient.connect();
            }
        } else if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Ends the current attempt, so later failures are only stored and do not start a
        // resolution on their own.
        mSignInClicked = false;
        if (isSignInClicked && !UserAccount.getInstance().checkUserLogin()) {
            signIn();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
        // A resolution starts only during an active attempt; otherwise the failure is kept for the
        // next resolveSignInError.
        if (mSignInClicked) {
            resolveSignInError();
        }
    }

    /** Signs in with the device's Google account and registers the user with the server. */
    private void signIn() {
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        // With no Google account on the device, isSignInClicked stays set, so the next onConnected
        // tries again.
        if (accounts.length == 0) {
            Toast.makeText(getActivity(), R.string.contest_no_account, Toast.LENGTH_SHORT).show();
            return;
        }
        final String email = accounts[0].name;
        // With no arguments the referrer is null, and the label sent below reads "contest null".
        final String referrer = getArguments() == null ? null : getArguments().getString("ARGS_REFERRER");
        final Activity activity = getActivity();
        UserAccount.getInstance().updateUserEmail(email);
        ThreadPoolManager.startApiRequestTask(() -> {
            UserAccount.postUserSync(email, email.split("@")[0], "",
                    UserAccount.getInstance().getUserGender(), "google", "contest " + referrer);
            activity.runOnUiThread(() -> {
                // The activity was captured before the background call; the fragment may be
                // detached by now, so its views are updated only if it is still added.
                if (isAdded()) {
                    isSignInClicked = false;
                    updateView();
                }
            });
        });
    }
}
