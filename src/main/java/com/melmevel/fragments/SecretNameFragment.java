/*
 * Prefills an edit field with the stored secret name and, on Next, stores the trimmed entry in
 * UserAccount and asks the hosting SignInActivity for its next page.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melmevel.activity.SignInActivity;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UserAccount;

/**
 * Asks for the secret name shown on the user's discussion posts.
 */
public class SecretNameFragment extends Fragment implements View.OnClickListener {
    private EditText mSecretName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secret_name_fragment, container, false);
        mSecretName = (EditText) view.findViewById(R.id.etSecretName);
        mSecretName.setText(UserAccount.getInstance().getSecretName());
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Trimmed first, so a name of only spaces counts as empty and shows the field error
        // instead of advancing.
        String name = mSecretName.getText().toString().trim();
        if (name.length() == 0) {
            mSecretName.setError(getString(R.string.nickname_update_secret_desc));
            return;
        }
        // Only a non-empty name is stored; the host must be a SignInActivity for the cast below.
        UserAccount.getInstance().updateSecretName(name);
        ((SignInActivity) getActivity()).nextPage();
    }
}
