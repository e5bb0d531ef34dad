/*
 * Shows a sign-in screen with an image pager, a Google sign-in button and a skip link that may be
 * hidden. A click on skip posts SignInSkipEvent. A click on the button picks an email and hands it
 * to signIn: the stored email, else the only Google account, else one chosen in a dialog. signIn
 * stores the email, disables the button and runs the sync request on the API thread pool, then
 * returns to the main thread through mHandler. There onSignInResult posts SignInSuccessEvent, or
 * re-enables the button and shows an error toast.
 */
package com.melmevel.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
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
public class SignInFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound to the main looper so the result of the background request is handled on the UI
     * thread, where views and EventBus posts are touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the arguments, sent with the sync request and carried by SignInSuccessEvent; null
     * when the argument is absent.
     */
    private String mReferrer;
    private View mSignInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_fragment, container, false);
        // Missing arguments act as an empty bundle, so the referrer is null and the skip link
        // stays visible.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mReferrer = args.getString("EXTRA_SIGN_IN_REFERRER");
        ((ViewPager) view.findViewById(R.id.sign_in_images)).setAdapter(new SignInAdapter(getContext()));
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.btnGoogleSignIn);
        UserAccount.setGooglePlusButtonText(signInButton, getString(R.string.sign_in_google));
        signInButton.setOnClickListener(this);
        mSignInButton = signInButton;
        View skip = view.findViewById(R.id.tvSkip);
        // When ARGS_SHOW_SIGN_IN_ONLY is true the skip link is hidden, leaving the sign-in button
        // as the only action.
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
        // The email is stored here, as the contest's sign-in stores it: through
        // UserAccount.getUserGoogleAccount it would start the home's own profile posts, whose
        // answers, the profile as it was before the sign-in, would replace the signed-in one.
        String email = UserAccount.getInstance(getContext()).getUserEmail();
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
        // A stored email takes precedence over device accounts. With no stored email and no Google
        // account, neither branch runs and the click does nothing.
        if (email != null || accounts.length == 1) {
            signIn(email != null ? email : accounts[0].name);
        } else if (accounts.length > 1) {
            final CharSequence[] emails = new CharSequence[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                emails[i] = accounts[i].name;
            }
            // The dialog cannot be cancelled and starts with index 0 checked, so confirm always
            // finds a checked row; with two accounts and the second ticked, emails[1] is used.
            new AlertDialog.Builder(getContext()).setTitle(R.string.email_select).setCancelable(false)
                    .setSingleChoiceItems(emails, 0, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signIn(emails[((AlertDialog) dialog).getListView().getCheckedItemPosition()].toString());
                        }
                    }).show();
        }
    }

    private void signIn(final String email) {
        UserAccount.getInstance().updateUserEmail(email);
        // Stays disabled while the request runs, so repeated clicks cannot start parallel
        // requests; only the failure path re-enables it.
        mSignInButton.setEnabled(false);
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                // Blocks the pool thread until the request ends; the outcome is read afterwards
                // through checkUserLogin, not from a return value.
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

    private void onSignInResult() {
        // Success is posted even if the fragment has detached meanwhile. The failure path touches
        // the button and context only while isAdded, since the result can arrive after the
        // fragment leaves its activity.
        if (UserAccount.getInstance().checkUserLogin()) {
            EventBus.getDefault().post(new SignInSuccessEvent(mReferrer));
        } else if (isAdded()) {
            mSignInButton.setEnabled(true);
            Toast.makeText(getContext(), R.string.error_other_app, Toast.LENGTH_LONG).show();
        }
    }
}
