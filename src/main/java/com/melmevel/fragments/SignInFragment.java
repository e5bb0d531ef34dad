package com.melmevel.fragments;

import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.melmevel.EumakhApplication;
import com.melmevel.adapters.SignInAdapter;
import com.melmevel.events.SignInSkipEvent;
import com.melmevel.events.SignInSuccessEvent;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.UserAccount;

import org.greenrobot.eventbus.EventBus;

/**
 * Signs in with the device's Google account: the account's email identifies the user to the
 * server, which returns the profile with its rank and boards.
 */
public class SignInFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mReferrer;
    private View mSignInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_fragment, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mReferrer = args.getString("EXTRA_SIGN_IN_REFERRER");
        ((ViewPager) view.findViewById(R.id.sign_in_images)).setAdapter(new SignInAdapter(getContext()));
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.btnGoogleSignIn);
        UserAccount.setGooglePlusButtonText(signInButton, getString(R.string.sign_in_google));
        signInButton.setOnClickListener(this);
        mSignInButton = signInButton;
        View skip = view.findViewById(R.id.tvSkip);
        skip.setVisibility(args.getBoolean("ARGS_SHOW_SIGN_IN_ONLY") ? View.GONE : View.VISIBLE);
        skip.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSkip) {
            EventBus.getDefault().post(new SignInSkipEvent());
            return;
        }
        UserAccount account = UserAccount.getInstance(getContext());
        if (account.getUserEmail() == null) {
            account.getUserGoogleAccount(getActivity());
        }
        final String email = account.getUserEmail();
        if (email == null) {
            // With two or more accounts the chooser is open: sign in once the chosen email is stored.
            if (AccountManager.get(getContext()).getAccountsByType("com.google").length > 1) {
                EumakhApplication.getAppSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
            }
            return;
        }
        mSignInButton.setEnabled(false);
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                UserAccount.postUserSync(email, name, "", null, "google", mReferrer);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSignInResult();
                    }
                });
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (UserAccount.PREF_KEY_USER_EMAIL.equals(key)) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            // Posted, as the account takes the email only once the chooser's commit returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onClick(mSignInButton);
                }
            });
        }
    }

    private void onSignInResult() {
        if (UserAccount.getInstance().checkUserLogin()) {
            EventBus.getDefault().post(new SignInSuccessEvent(mReferrer));
        } else if (isAdded()) {
            mSignInButton.setEnabled(true);
            Toast.makeText(getContext(), R.string.error_other_app, Toast.LENGTH_LONG).show();
        }
    }
}
