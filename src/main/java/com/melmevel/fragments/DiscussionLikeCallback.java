/*
 * Handles the server's reply to a like request sent from the discussion feed. A 403 status inside
 * the reply body shows a long toast about being banned. Any reply that is not an HTTP success with
 * a body status of 200 is logged as a failed like. Transport failures reported to onFailure only
 * print their stack trace.
 */
package com.melmevel.fragments;

import android.util.Log;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.api.ResponseObject;
import com.melmevel.news.malaysia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DiscussionLikeCallback implements Callback<ResponseObject<Void>> {
    final DiscussionMainAdapterListener adapterListener;

    DiscussionLikeCallback(DiscussionMainAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
        // Retrofit gives a null body for unsuccessful HTTP responses, so the body is checked before
        // its status is read.
        try {
            ResponseObject<Void> body = response.body();
            // The banned toast is separate from the success check below, so a 403 reply shows the
            // toast and is also logged as a failed like.
            if (body != null && body.meta.status == 403) {
                Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();
            }

            // All three must hold for success: HTTP 2xx, a body, and meta status 200. For example,
            // HTTP 200 with a meta status of 500 counts as a failure.
            boolean success = response.isSuccessful() && body != null && body.meta.status == 200;

            if (!success) {
                Log.e("DiscussionMainFragment", "fail to like discussion");
            }
        } catch (Exception e) {
            Log.d("DiscussionMainFragment", e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
        t.printStackTrace();
    }
}
