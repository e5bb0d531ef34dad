/*
 * Lets the user choose an avatar, either a bundled image from the grid or an image picked from the
 * gallery. The chosen image is compressed by ImageUtils with IMAGE_MAX_DIMENSION for both sides
 * and sent, with the stored secret name, to the profile service. The two sources are exclusive: a
 * gallery pick resets the grid selection and clearCustomImage drops the gallery pick, while
 * updateDoneButton enables Done when either is set. On success the returned name and avatar go
 * into UserAccount and the SignInActivity moves to its next page. On failure Done is re-enabled
 * and an error toast shows.
 */
package com.melmevel.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melmevel.activity.SignInActivity;
import com.melmevel.adapters.SecretImageAdapter;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.model.UserResponse;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.UserAccount;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the secret avatar, one of the bundled images or one from the gallery, and saves it with
 * the secret name to the profile.
 */
public class SecretImageFragment extends Fragment implements View.OnClickListener, Callback<UserResponse> {
    /**
     * Matched in onActivityResult to tell this gallery pick apart from other results.
     */
    private static final int REQUEST_PICK_IMAGE = 371;
    private static final int IMAGE_MAX_DIMENSION = 800;
    /**
     * Set when the view is built. onDestroy clears it only if it still points at this fragment, so
     * a newer instance is not unset.
     */
    private static SecretImageFragment instance;

    private SecretImageAdapter mAdapter;
    private ImageView mCustomImageView;
    private View mDoneButton;
    private Uri mCustomImage;

    /**
     * Returns null before any view is built and after the fragment is destroyed.
     */
    public static SecretImageFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secret_image_fragment, container, false);
        instance = this;
        mAdapter = new SecretImageAdapter(getContext());
        ((GridView) view.findViewById(R.id.gvSecretImages)).setAdapter(mAdapter);
        mCustomImageView = (ImageView) view.findViewById(R.id.ivCustomImage);
        mCustomImageView.setOnClickListener(this);
        mDoneButton = view.findViewById(R.id.btnDone);
        mDoneButton.setOnClickListener(this);
        updateDoneButton();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Needs onCreateView to have run, since it sets the image view back to the default avatar.
     */
    public void clearCustomImage() {
        mCustomImage = null;
        mCustomImageView.setImageResource(R.mipmap.default_avatar_image);
    }

    public void updateDoneButton() {
        // The adapter reports -1 when no bundled image is selected, so Done stays disabled until
        // one of the two sources is chosen.
        mDoneButton.setEnabled(mCustomImage != null || mAdapter.getSelectedImageResId() != -1);
    }

    @Override
    public void onClick(View view) {
        if (view == mCustomImageView) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
            return;
        }
        // A gallery pick takes precedence over the grid selection.
        Uri image = mCustomImage;
        if (image == null) {
            // A bundled image is addressed as an android.resource URI built from the package name
            // and the resource id, so both sources go through the same compression call.
            image = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName() + "/" + mAdapter.getSelectedImageResId());
        }
        File file = ImageUtils.getInstance().compressImage(image, IMAGE_MAX_DIMENSION, IMAGE_MAX_DIMENSION);
        // A null file means the image could not be compressed; the toast shows and no request is
        // sent.
        if (file == null) {
            Toast.makeText(getContext(), R.string.error_other_app, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled while the request is in flight so it cannot be sent twice; onFailure re-enables
        // it through updateDoneButton.
        mDoneButton.setEnabled(false);
        new UserProfileProvider().updateProfile(UserAccount.getInstance().getSecretName(), file, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current choice unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            mCustomImage = data.getData();
            mCustomImageView.setImageURI(mCustomImage);
            // The grid selection is reset so the two sources stay exclusive.
            mAdapter.resetDefaultImage();
            updateDoneButton();
        }
    }

    @Override
    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
        // A successful HTTP reply still counts as failure when the body or its result is missing.
        if (response.isSuccessful() && response.body() != null && response.body().result != null) {
            UserResponse.Result.User user = response.body().result.user;
            UserAccount.getInstance().updateSecretName(user.handleName);
            UserAccount.getInstance().updateSecretAvatar(user.handleImage);
            // The account is updated even if the reply arrives after the fragment left its
            // activity; only the page change needs a host, which must be a SignInActivity.
            if (getActivity() != null) {
                ((SignInActivity) getActivity()).nextPage();
            }
        } else {
            // Reuses the failure path with no throwable.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<UserResponse> call, Throwable t) {
        // updateDoneButton and the toast need the views and a context, so nothing runs once
        // detached.
        if (isAdded()) {
            updateDoneButton();
            Toast.makeText(getContext(), R.string.error_other_app, Toast.LENGTH_LONG).show();
        }
    }
}
