/*
 * Wraps the user-profile Retrofit service: profile image uploads, fetching a user, posting the
 * user record, invites, and banning a user from a board. Most calls are enqueued with the caller's
 * Callback and return at once. The postUser overload that returns a Response, and banUser, block
 * on execute() and must run off the main thread. Every postUser path goes through
 * createPostUserParams, which merges the base post parameters with identity fields and
 * breaking-news settings.
 */
package com.melmevel.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.BanUserRequest;
import com.melmevel.model.UserInviteResponse;
import com.melmevel.model.UserResponse;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileProvider extends RetrofitApi {
    private final static String TAG = "UserProfileProvider";


    /**
     * Built differently by each constructor: from a new context-bound RetrofitApi, from this
     * instance itself, or from the shared instance.
     */
    private IUserProfileProvider mUserProfileProvider;

    public UserProfileProvider(Context context) {
        super(context);
        changeApiBaseUrl(API_URL);
        mUserProfileProvider = new RetrofitApi(context).create(IUserProfileProvider.class);
    }

    /**
     * Unlike the other constructors, this one does not call changeApiBaseUrl and builds the
     * service from this instance. It therefore uses the base URL and executor set up by the
     * superclass constructor.
     */
    public UserProfileProvider(Context context, @Nullable ExecutorService executorService) {
        super(context, executorService);
        mUserProfileProvider = create(IUserProfileProvider.class);
    }

    public UserProfileProvider() {
        super();
        changeApiBaseUrl(API_URL);
        mUserProfileProvider = RetrofitApi.getInstance().create(IUserProfileProvider.class);
    }

    public void updateProfile(Map<String, RequestBody> params, File avatarImage, Callback<UserResponse> callback) {
        RequestBody avatarImageBody = RetrofitApi.getInstance().parseImageRequestBody(avatarImage);
        // The avatar is sent as multipart field "image" under the file's own name. avatarImage
        // must be non-null, because getName() is called on it.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", avatarImage.getName(), avatarImageBody);

        Call<UserResponse> call = mUserProfileProvider.updateProfile(params, body);
        call.enqueue(callback);
    }

    /**
     * Same upload as above, except the name goes in "handleName" and the file in "handleImage".
     * The params start from createRequestBodyParams.
     */
    public void updateProfile(String secretName, File secretImage, Callback<UserResponse> callback) {
        Map<String, RequestBody> params = createRequestBodyParams();
        RequestBody secretNameBody = RetrofitApi.getInstance().parseRequestBody(secretName);
        params.put("handleName", secretNameBody);

        RequestBody secretImageBody = RetrofitApi.getInstance().parseImageRequestBody(secretImage);
        MultipartBody.Part body = MultipartBody.Part.createFormData("handleImage", secretImage.getName(), secretImageBody);

        Call<UserResponse> call = mUserProfileProvider.updateProfile(params, body);
        call.enqueue(callback);
    }

    public void getUser(String userDataUri, Callback<UserResponse> callback) {
        Call<UserResponse> call = mUserProfileProvider.getUser(userDataUri);
        call.enqueue(callback);
    }

    /**
     * Sets addEmail to true.
     */
    public void postUser(@Nullable Map<String, String> params, Callback<UserResponse> callback) {
        postUser(params, true, callback);
    }

    public Response<UserResponse> postUser(@Nullable Map<String, String> params, boolean addEmail) throws IOException {
        params = createPostUserParams(params, addEmail);

        Call<UserResponse> call = mUserProfileProvider.postUser(params);
        Response<UserResponse> response = call.execute();

        // A non-2xx status returns null. Network failures propagate to the caller as IOException.
        if(response.isSuccessful()) {
            return response;
        }
        else {
            return null;
        }

    }

    public void postUser(@Nullable Map<String, String> params, boolean addEmail, Callback<UserResponse> callback) {
        params = createPostUserParams(params, addEmail);

        Call<UserResponse> call = mUserProfileProvider.postUser(params);
        call.enqueue(callback);
    }

    private Map<String, String> createPostUserParams(@Nullable Map<String, String> params, boolean addEmail) {
        // A caller's map is changed in place. Base parameters overwrite any keys with the same
        // names that it already held.
        if(params == null) {
            params = createBasePostParams();
        }
        else {
            params.putAll(createBasePostParams());
        }

        // The anonymous id is always sent as uuid. Email is added only when requested and known,
        // and user_id only when it is non-empty.
        params.put("uuid", UserAccount.getInstance().getAnonymousId());

        if(addEmail) {
            String email = UserAccount.getInstance().getUserEmail();
            if (email != null) {
                params.put("email", email);
            }
        }

        if(UserAccount.getInstance().getUserId() != null &&
                UserAccount.getInstance().getUserId().length() > 0) {
            params.put("user_id", UserAccount.getInstance().getUserId());
        }

        // With delivery disabled, only slot "1" is sent. Otherwise slots run from 1 up to the
        // configured frequency, so a frequency of 3 gives "1,2,3". A frequency of 0 or 1 still
        // gives "1", because the builder starts with it.
        if (!SettingsUtils.getInstance().isBreakingNewsDeliveryEnabled()) {
            params.put("timeOfDay", "1");
        }
        else {
            int maxMessagesPerday = SettingsUtils.getInstance().getBreakingNewsFrequency();

            StringBuilder idsBuilder = new StringBuilder("1");
            for (int i=2; i<= maxMessagesPerday; i++) {
                idsBuilder.append(",");
                idsBuilder.append(Integer.toString(i));
            }
            String allSlotsIds = idsBuilder.toString();
            params.put("timeOfDay", allSlotsIds);
        }

        params.put("subNotificationCategories", SettingsUtils.getInstance().getPrefAppBreakingNewsSectionsString());

        return params;
    }

    public void postUserInvite(@Nullable Map<String, String> params, Callback<UserInviteResponse> callback) {

        Call<UserInviteResponse> call = mUserProfileProvider.postUserInvite(params);
        call.enqueue(callback);
    }

    /**
     * Blocking. Returns true only when the HTTP call succeeds and the body's meta.status is 200.
     * Any other status, or any exception, returns false; a missing body throws inside the try and
     * so also gives false.
     */
    public boolean banUser(String bannedUserId, String boardId, int timeoutMin) {
        boolean result = true;
        BanUserRequest banRequest = new BanUserRequest(
                ChannelsDataHelper.getInstance().getAppId(),
                UserAccount.getInstance().getUserEmail(),
                bannedUserId,
                SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(),
                SettingsUtils.getInstance().getCurrentContentLanguage(),
                boardId,
                timeoutMin);

        try {
            Call<ResponseObject<Void>> banCall = mUserProfileProvider.banUser(banRequest);
            Response<ResponseObject<Void>> banResponse = banCall.execute();

            if (banResponse.isSuccessful()) {
                if (banResponse.body().meta.status == 200) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }
        catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


}
