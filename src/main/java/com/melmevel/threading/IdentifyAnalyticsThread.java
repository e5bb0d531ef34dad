/*
 * Posts the sign-up date to the user profile API, stores the returned user fields, then identifies
 * the stored user id with Segment and Branch and reports two flags back through a Handler. All
 * work after the request happens in the callback handed to postUser. The callback reads the user
 * id back from UserAccount after the save, so an unsuccessful or unreadable response still
 * identifies whatever id was saved earlier. On failure only a log line is written, and the handler
 * gets no message.
 */
package com.melmevel.threading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.model.UserResponse;
import com.melmevel.utils.ReviewModuleUtils;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdentifyAnalyticsThread implements Runnable {
    public final static String TAG = "IdentifyAnalyticsThread";

    private String email;
    private String signupDate;
    private Handler handler;

    public IdentifyAnalyticsThread(String email, String signupDate, Handler handler) {
        this.email = email;
        this.signupDate = signupDate;
        this.handler = handler;
    }

    public void run() {
        try {

            // Runs the request setup at background priority, below the default priority used for
            // UI threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, String> params = new HashMap<>();
            // The API receives only the sign-up date, under the key "created".
            params.put("created", signupDate);
            UserProfileProvider userProfileProvider = new UserProfileProvider();
            userProfileProvider.postUser(params, new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    // Both flags default to true, so the handler is told the user reviewed and has
                    // a handle whenever the response is unsuccessful or its body cannot be read.
                    boolean reviewed = true;
                    boolean hasHandle = true;
                    if (response.isSuccessful()) {

                            try {
                                if (response != null && response.body() != null && response.body().result != null) {
                                    UserResponse.Result result = response.body().result;
                                    if (result != null) {
                                        UserResponse.Result.User user = result.user;

                                        Log.d(TAG, "[POST] user profile, update sign up date");
                                        Log.d(TAG, "id=" + user.id + ", name=" + user.name);

                                        // Persists the profile before the flags are computed; the
                                        // user id saved here is what the identify step below reads
                                        // back.
                                        UserAccount.getInstance().saveUserInfo(user.id, result.user.name, result.user.image, user.rank, result.user.handleName, result.user.handleImage, user.bannedBoards, user.moderatingBoards);
                                        // A handle needs both parts: for example, a handle image
                                        // with a null handle name gives false.
                                        hasHandle = user.handleImage!=null && user.handleName!=null ? true : false;
                                        reviewed = user.reviewed;
                                        ReviewModuleUtils.saveReviewedFlag(reviewed);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while reading the body leaves each flag at whatever
                                // value it held when the exception was thrown, and the identify
                                // and handler steps below still run.
                                e.printStackTrace();
                                Log.d(TAG,e.getMessage());
                            }

                    } else {
                        if (response != null && response.errorBody() != null) {
                            Log.d(TAG,response.errorBody().toString());
                        }
                    }

                    // Read from storage rather than from the response; when it is null, neither
                    // Segment nor Branch is told anything.
                    String userId = UserAccount.getInstance().getUserId();
                    if (userId != null) {
                        Log.d(TAG,"Got userId, userId="+userId);
                        //Segment identify
                        Traits traits = new Traits();
                        if (email != null) {
                            traits.putEmail(email);
                        }
                        // The sign-up date is sent as the created-at trait even when the email is
                        // absent.
                        traits.putCreatedAt(signupDate);

                        Analytics.with(EumakhApplication.getContext()).identify(userId, traits, null);

                        //Branch identify
                        Branch branch = Branch.getInstance(EumakhApplication.getContext());
                        branch.setIdentity(userId);
                    }
                    // The message carries no what code; the receiver reads only the two booleans
                    // from its data bundle.
                    if (handler!=null){
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("reviewed", reviewed);
                        bundle.putBoolean("hasHandle", hasHandle);
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }


                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    if (t != null && t.getMessage() != null) {
                        Log.d(TAG,t.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
