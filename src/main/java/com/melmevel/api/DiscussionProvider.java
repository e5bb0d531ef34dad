/*
 * Wraps a Retrofit service for discussion endpoints: listing and fetching discussions, posting and
 * editing discussions, comments and replies, liking, following, reporting, deleting and moving
 * boards. Each request method builds either a query map from createBaseQueryParams or a multipart
 * form, fills app id, channel and language from ChannelsDataHelper, and passes it to the shared
 * mDiscussionProvider proxy. Synchronous methods call execute, which blocks the calling thread;
 * they catch failures and return null or false instead of throwing. Asynchronous methods enqueue
 * the call and hand the outcome to a caller's Callback, or handle it internally. A meta status of
 * 403 in a response body shows a ban toast, and most boolean results also require meta status 200
 * on top of a 2xx HTTP code.
 */
package com.melmevel.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoveBoardRequest;
import com.melmevel.model.Discussions;
import com.melmevel.model.LikeFollowDiscussionRequest;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.model.Reply;
import com.melmevel.model.Report;
import com.melmevel.model.Reports;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.UserAccount;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscussionProvider extends RetrofitApi {

    /**
     * Shared log tag for every request and error message written by this provider.
     */
    private static final String TAG = "DiscussionProvider";

    /**
     * Retrofit proxy for the discussion endpoints; each of the three constructors assigns it, and
     * every request method goes through it.
     */
    private IDiscussionProvider mDiscussionProvider;

    /**
     * Switches the shared client's base URL to API_URL, then builds the proxy from the RetrofitApi
     * singleton instead of from this instance, without taking a Context.
     */
    @Deprecated
    public DiscussionProvider() {
        changeApiBaseUrl(API_URL);
        mDiscussionProvider = RetrofitApi.getInstance().create(IDiscussionProvider.class);
    }

    /**
     * Same as the two-argument constructor with no executor.
     */
    public DiscussionProvider(Context context) {
        this(context, null);
    }

    /**
     * The superclass takes the context and optional executor; create builds the proxy from this
     * instance's configuration, not from the singleton.
     */
    public DiscussionProvider(Context context, @Nullable ExecutorService executorService) {
        super(context, executorService);
        mDiscussionProvider = create(IDiscussionProvider.class);
    }

    /**
     * Get a list of all the discussion
     * @param mode sort mode, "popular" sorts by popularity
     * @param board the id board
     * @param onlyMyCreatedTopics limit to only my topics
     * @param onlyFollowingTopics limit to only topics I follow
     * @param page page number
     * @param size number of items per page
     * @return the discussions, or null on failure
     */
    public List<Discussion> getDiscussions(String mode, @Nullable String board, boolean onlyMyCreatedTopics, boolean onlyFollowingTopics, int page, int size) {
        // Everything sits in one try, so a network error or missing helper data yields null
        // instead of an exception reaching the caller.
        try {
            Map<String, String> params = createBaseQueryParams();

            // Only the exact string "popular" adds a sort parameter; any other mode, null
            // included, sends none, which leaves the order to the server.
            if ("popular".equals(mode)) params.put("sort", "popular");
            if (board != null) params.put("board", board);
            // The two filter flags are independent, so passing both true sends user_id and
            // following together.
            if (onlyMyCreatedTopics) params.put("user_id", UserAccount.getInstance().getUserId());
            if (onlyFollowingTopics) params.put("following", "true");
            // Email is added only when the account has one, so a signed-out user's request carries
            // no email parameter.
            if (UserAccount.getInstance(context).getUserEmail() != null) params.put("email", UserAccount.getInstance(context).getUserEmail());

            // Page and size are sent as decimal strings; page 2 with size 20 becomes page=2 and
            // limit=20.
            params.put("page", Integer.toString(page));
            params.put("limit", Integer.toString(size));
            params.put("app_id",  ChannelsDataHelper.getInstance(context).getAppId());

            // The logged URL shows the final query string built from the map, which helps when
            // checking which filters were sent.
            Call<Discussions> apiCall = mDiscussionProvider.getDiscussions(params);
            Log.d(TAG, apiCall.request().url().toString());

            // execute blocks until the server answers, so this method must run off the main
            // thread.
            Response<Discussions> response = apiCall.execute();

            if (response.isSuccessful()) {
                try {
                    // A missing body or missing result falls through to the final return null.
                    if (response.body() != null && response.body().result != null) {
                        Discussions.Result rs = response.body().result;

                        if (rs != null)  {
                            Log.d(TAG, "[GET] discussions");
                            // Returns whatever list the result holds, which is itself null when
                            // the server sends no discussions field.
                            return rs.discussions;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e(TAG, e.getMessage());
                }
            } else if (response.errorBody() != null) {
                Log.e(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the detail information of a discussion
     * @param id id of the discussion
     * @return the discussion, or null on failure
     */
    public Discussion getDiscussionById(String id, String sort, String email) {
        // Stays null on every path that does not return early, so each failure returns null.
        Discussion discussion = null;

        // A null id returns right away without a network call.
        if (id == null) return discussion;

        try {
            Map<String, String> params = createBaseQueryParams();
            params.put("sort", sort);
            params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());
            // Email comes from the caller here, while user_id below comes from the stored account
            // and is added only when someone is signed in.
            if (email != null) params.put("email", email);
            if (UserAccount.getInstance(context).getUserId() != null) params.put("user_id", UserAccount.getInstance(context).getUserId());

            Call<ResponseObject<Discussion>> apiCall = mDiscussionProvider.getDiscussionById(id, params);
            Response<ResponseObject<Discussion>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                try {
                    if (response.body() != null && response.body().result != null) {
                        ResponseObject<Discussion> ro = response.body();

                        if (ro != null) {
                            Log.d(TAG, "[GET] discussion");
                            // On a 2xx response with a result, the parsed Discussion goes back to
                            // the caller.
                            return ro.result;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.d(TAG, e.getMessage());
                }
            } else if (response.errorBody() != null) {
                Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return discussion;
    }

    /**
     * Post a new comment on a discussion
     *
     * @param id id of the discussion
     * @param comment the comment content
     * @param links a list of link
     * @param images a list of image
     * @param email email of the user
     * @param userId id of the user
     * @return the posted comment, or null on failure
     */
    public Comment postDiscussionComment(String id, String comment, List<String> links, List<File> images, String email, String userId) {

        // Any exception, including one thrown while building the form, ends in the outer catch and
        // a null result.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Compile the body request
            builder.addFormDataPart("api_key", API_KEY);
            // Channel and language come from the current channel; if either lookup gives null,
            // getId throws and the method returns null.
            builder.addFormDataPart("app_id", ChannelsDataHelper.getInstance(context).getAppId());
            builder.addFormDataPart("channel", ChannelsDataHelper.getInstance(context).getCurrentChannel().getId());
            builder.addFormDataPart("lang", ChannelsDataHelper.getInstance(context).getCurrentChannelLanguage().getId());
            builder.addFormDataPart("email", email);
            builder.addFormDataPart("user_id", userId);
            builder.addFormDataPart("body", comment);

            // Links become indexed fields; two links are sent as links[0] and links[1], and a null
            // or empty list adds none.
            if (links != null) {
                for(int i = 0; i < links.size(); i++) builder.addFormDataPart("links[" + i + "]", links.get(i));
            }


            if (images != null) {
                for(int i = 0; i < images.size(); i++) {
                    // Each image is a file part under the same name "images" and carries its file
                    // name, so several files arrive as repeated parts of one field.
                    RequestBody requestFile = RetrofitApi.getInstance().parseImageRequestBody(images.get(i));
                    builder.addFormDataPart("images", images.get(i).getName(), requestFile);
                }
            }

            // Execute the API call
            Call<ResponseObject<Comment>> apiCall = mDiscussionProvider.postDiscussionComment(id , builder.build());
            Response<ResponseObject<Comment>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                try {
                    if (response.body() != null && response.body().result != null) {
                        ResponseObject<Comment> ro = response.body();

                        if (ro != null) {
                            Log.d(TAG, "[POST] discussion comment");
                            return ro.result;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.d(TAG, e.getMessage());
                }
            } else {
                // error response
                if (response != null && response.errorBody() != null) Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on a non-2xx response, a missing result or any exception.
        return null;
    }

    /**
     * Post a new reply to a discussion
     * @param id id of the discussion
     * @param commentId id of the comment replied to
     * @param reply the reply content
     * @param links a list of link
     * @param images a list of image
     * @param email email of the user
     * @param userId id of the user
     * @return the posted reply, or null on failure
     */
    public Reply postDiscussionReply(String id, String commentId, String reply, List<String> links, List<File> images, String email, String userId) {
        // Builds the same form as postDiscussionComment; only the endpoint differs, taking both
        // the discussion id and the comment id.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Compile the body request
            builder.addFormDataPart("api_key", API_KEY);
            builder.addFormDataPart("app_id", ChannelsDataHelper.getInstance(context).getAppId());
            builder.addFormDataPart("channel", ChannelsDataHelper.getInstance(context).getCurrentChannel().getId());
            builder.addFormDataPart("lang", ChannelsDataHelper.getInstance(context).getCurrentChannelLanguage().getId());
            builder.addFormDataPart("email", email);
            builder.addFormDataPart("user_id", userId);
            builder.addFormDataPart("body", reply);

            if (links != null) {
                for(int i = 0; i < links.size(); i++) builder.addFormDataPart("links[" + i + "]", links.get(i));
            }


            if (images != null) {
                for(int i = 0; i < images.size(); i++) {
                    RequestBody requestFile = RetrofitApi.getInstance().parseImageRequestBody(images.get(i));
                    builder.addFormDataPart("images", images.get(i).getName(), requestFile);
                }
            }

            // Execute the API call
            Call<ResponseObject<Reply>> apiCall = mDiscussionProvider.postDiscussionReply(id , commentId, builder.build());
            Response<ResponseObject<Reply>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                try {
                    // A ban comes back as meta status 403 inside a 2xx response; the toast is
                    // posted to the main looper because Toast must be shown on the main thread,
                    // and the method then goes on to check for a result.
                    if (response.body().meta.status == 403) new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show());

                    if (response.body() != null && response.body().result != null) {
                        ResponseObject<Reply> ro = response.body();

                        if (ro != null) {
                            Log.d(TAG, "[POST] discussion reply");
                            // The reply is returned only when the body holds a result, so a 403
                            // without one ends as null.
                            return ro.result;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.d(TAG, e.getMessage());
                }
            } else {
                // error response
                if (response != null && response.errorBody() != null) Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts a discussion asynchronously, the result is delivered to the callback
     */
    public void postDiscussion(String board, String title, String body, List<String> links, List<File> images, @Nullable String contentId,
                               String email, String userId, Callback<ResponseObject<PostDiscussionResult>> callback) {
        // Looked up once and reused for language, channel and app id. This method has no try
        // block, so an exception while building the form reaches the caller.
        ChannelsDataHelper helper = ChannelsDataHelper.getInstance(context);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Compile the body request
        builder.addFormDataPart("title", title);

        // include body only if it is set
        if (body != null && body.length() > 0) {
            builder.addFormDataPart("body", body);
        }

        builder.addFormDataPart("board", board);
        builder.addFormDataPart("lang", helper.getCurrentChannelLanguage().getId());
        builder.addFormDataPart("channel", helper.getCurrentChannel().getId());
        builder.addFormDataPart("app_id", helper.getAppId());
        builder.addFormDataPart("email", email);
        builder.addFormDataPart("user_id", userId);

        // Same link numbering as the comment and reply forms: links[0], links[1] and so on.
        if (links != null) {
            for(int i = 0; i < links.size(); i++) builder.addFormDataPart("links[" + i + "]", links.get(i));
        }

        if (images != null) {
            for(int i = 0; i < images.size(); i++) {
                RequestBody requestFile = RetrofitApi.getInstance().parseImageRequestBody(images.get(i));
                builder.addFormDataPart("images", images.get(i).getName(), requestFile);
            }
        }

        // content_id is attached only when the caller passes one.
        if (contentId != null) {
            builder.addFormDataPart("content_id", contentId) ;
        }

        // Execute the API call
        Call<ResponseObject<PostDiscussionResult>> apiCall = mDiscussionProvider.postDiscussion(builder.build());
        // enqueue returns at once; success, HTTP errors and transport failures all reach the
        // caller's callback, which must check the meta status itself.
        apiCall.enqueue(callback);
    }

    /**
     * Sends a small request object holding email and app id; with no try block, an error while
     * building it reaches the caller instead of the callback.
     */
    public void followDiscussion(String id, String email, Callback<ResponseObject<Void>> callback) {
        LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
        req.email = email;
        req.appId = ChannelsDataHelper.getInstance(context).getAppId();

        Call<ResponseObject<Void>> apiCall = mDiscussionProvider.followDiscussion(id, req);
        apiCall.enqueue(callback);
    }

    /**
     * Mirror of followDiscussion against the unfollow endpoint, with the same request object and
     * the same callback handling.
     */
    public void unfollowDiscussion(String id, String email, Callback<ResponseObject<Void>> callback) {
        LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
        req.email = email;
        req.appId = ChannelsDataHelper.getInstance(context).getAppId();

        Call<ResponseObject<Void>> apiCall = mDiscussionProvider.unfollowDiscussion(id, req);
        apiCall.enqueue(callback);
    }


    /**
     * Errors thrown before enqueue are only printed, so in that case the callback is never called
     * and the caller gets no signal.
     */
    public void likeDiscussion(String id, String email, Callback<ResponseObject<Void>> callback) {
        try {
            LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
            req.email = email;
            req.appId = ChannelsDataHelper.getInstance(context).getAppId();

            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.likeDiscussion(id, req);
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no callback, so callers cannot see the result; the outcome is only logged, plus a
     * toast on a ban.
     */
    public void unlikeDiscussion(String id, String email) {
        try {
            LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
            req.email = email;
            req.appId = ChannelsDataHelper.getInstance(context).getAppId();

            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.unlikeDiscussion(id, req);
            apiCall.enqueue(new Callback<ResponseObject<Void>>() {
                @Override
                public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
                    try {
                        // The ban check reads the body before success is tested; an error response
                        // has no body.
                        if (response.body() != null && response.body().meta.status == 403) Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();

                        // Success needs both a 2xx HTTP code and meta status 200; HTTP 200 with
                        // meta 403 counts as a failure.
                        boolean success = response.isSuccessful() && response.body().meta.status == 200 ? true : false;
                        if (!success) {
                            Log.e(TAG, "fail to unlike discussion");
                        }
                    } catch (Exception err) {
                        // Catches errors such as a body without meta, logs the message and drops
                        // the response.
                        Log.d(TAG, err.getMessage());
                    }
                }

                // Called for transport failures such as no connection, where no response exists.
                @Override
                public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
                    // Task failed!
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Like a comment
     * @param id
     * @param commentId
     * @param email
     */
    public void likeComment(String id, String commentId, String email, Callback<ResponseObject<Void>> callback) {
        // Same as likeDiscussion, but the path also names the comment; errors before enqueue leave
        // the callback uncalled.
        try {
            LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
            req.email = email;
            req.appId = ChannelsDataHelper.getInstance(context).getAppId();

            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.likeComment(id, commentId, req);
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike a comment
     * @param id
     * @param commentId
     * @param email
     */
    public void unlikeComment(String id, String commentId, String email) {
        // Mirror of unlikeDiscussion for a single comment: no callback, same 403 toast and same
        // two-part success test.
        try {
            LikeFollowDiscussionRequest req = new LikeFollowDiscussionRequest();
            req.email = email;
            req.appId = ChannelsDataHelper.getInstance(context).getAppId();

            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.unlikeComment(id, commentId, req);
            apiCall.enqueue(new Callback<ResponseObject<Void>>() {
                @Override
                public void onResponse(Call<ResponseObject<Void>> call, Response<ResponseObject<Void>> response) {
                    try {
                        if (response.body() != null && response.body().meta.status == 403) Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show();

                        boolean success = response.isSuccessful() && response.body().meta.status == 200 ? true : false;
                        if (!success) Log.e(TAG, "fail to unlike comment");
                    } catch (Exception err) {
                        Log.d(TAG, err.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject<Void>> call, Throwable t) {
                    // Task failed!
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Report a comment
     * @param id
     * @param commentId
     * @return true if the report was accepted, otherwise false
     */
    public boolean reportComment(String id, String commentId) {
        // Starts false, and any exception in the try leaves it false.
        boolean success = false;
        try {

            // Only the two ids go into the path; no email, user id or app id is sent, unlike the
            // like and follow requests.
            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.reportComment(id, commentId);
            Response<ResponseObject<Void>> response = apiCall.execute();

            // On a non-2xx response body() is null, so this read throws and the catch leaves
            // success false.
            if ( response.body().meta != null && response.body().meta.status == 403 ) {
                // Posted to the main looper so the toast runs on the UI thread while this method
                // waits for the network on a worker thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(EumakhApplication.getContext(), R.string.discussion_banned_error, Toast.LENGTH_LONG).show());
            }


            // Returns true only for a 2xx response whose meta status is 200.
            success = response.isSuccessful() && response.body().meta != null && response.body().meta.status == 200 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Send a report of this discussion to the remote server.
     *
     * @param id id of the discussion
     * @return true, if the remote server successfully received the report.
     *         Otherwise false.
     */
    public boolean reportDiscussion(String id) {
        boolean success = false;

        try {
            // Execute the API call
            Call<ResponseObject<Void>> apiCall = mDiscussionProvider.reportDiscussion(id);
            Response<ResponseObject<Void>> response = apiCall.execute();

            if ( response.body().meta != null && response.body().meta.status == 403 ) {
                // Same ban handling as reportComment, but the toast uses this provider's context
                // instead of the application context.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.discussion_banned_error, Toast.LENGTH_LONG).show());
            }

            // Success again needs both the HTTP code and meta status 200.
            success = response.isSuccessful() && response.body().meta != null && response.body().meta.status == 200 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Get a list of report that the API user has reported
     *
     * @param email email of the user
     * @param userId id of the user
     * @return the reports, or null on failure
     */
    public List<Report> getReports(String email, String userId) {
        // Email and user id are each optional filters, while app id is always sent.
        try {
            Map<String, String> params = createBaseQueryParams();
            if (email != null) params.put("email", email);
            if (userId != null) params.put("user_id", userId);

            params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());

            Call<Reports> apiCall = mDiscussionProvider.getReports(params);
            Response<Reports> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                if (response.body() != null && response.body().result != null) {
                    Reports.Result rs = response.body().result;

                    if (rs != null)  {
                        Log.d(TAG, "[GET] reports");
                        // Returns the reports list, which may itself be null if the server leaves
                        // it out.
                        return rs.reports;
                    }
                }
            } else if (response.errorBody() != null) {
                Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The query map and call are built outside the try, so a helper lookup failure reaches the
     * caller; only the network call is caught.
     */
    public boolean deleteDiscussion(String id, String email, String userId) {
        boolean success = false;

        Map<String, String> params = createBaseQueryParams();
        if (email != null) params.put("email", email);
        if (userId != null) params.put("user_id", userId);
        params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());

        Call<ResponseObject<Void>> apiCall = mDiscussionProvider.deleteDiscussion(id, params);

        try {
            Response<ResponseObject<Void>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    ResponseObject<Void> ro = response.body();

                    // Deletion counts only when meta status is 200; an HTTP 200 whose meta says
                    // 404 returns false.
                    success = ro != null && ro.meta != null && ro.meta.status == 200 ? true : false;
                }
            } else if (response.errorBody() != null) {
                Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Same flow as deleteDiscussion, with the comment id added to the path.
     */
    public boolean deleteComment(String id, String commentId, String email, String userId) {
        boolean success = false;

        Map<String, String> params = createBaseQueryParams();
        if (email != null) params.put("email", email);
        if (userId != null) params.put("user_id", userId);
        params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());

        Call<ResponseObject<Void>> apiCall = mDiscussionProvider.deleteComment(id, commentId, params);

        try {
            Response<ResponseObject<Void>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    ResponseObject<Void> ro = response.body();

                    // Success rule as for discussions: a 2xx response and meta status 200.
                    success = ro != null && ro.meta != null && ro.meta.status == 200 ? true : false;
                }
            } else if (response.errorBody() != null) {
                Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Moves a discussion to another board
     * @param id id of the discussion
     * @param board id of the board to which the discussion will be moved
     * @return true if it is successfully moved, otherwise false
     */
    public boolean moveBoard(String id, String board) {
        // The request carries only the target board; no email, user id or app id is sent.
        boolean success = false;

        DiscussionMoveBoardRequest req = new DiscussionMoveBoardRequest();
        req.board = board;


        Call<ResponseObject<Void>> apiCall = mDiscussionProvider.moveBoard(id, req);
        try {
            Response<ResponseObject<Void>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    ResponseObject<Void> ro = response.body();

                    // A move counts only when meta status is 200.
                    success = ro != null && ro.meta != null && ro.meta.status == 200 ? true : false;
                }
            } else if (response.errorBody() != null) {
                Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }


    /**
     * Unlike the other boolean methods, success here is any 2xx HTTP code; meta status and result
     * are not checked.
     */
    public boolean updateDiscussion(String id, String body, String email, String userId) {
        boolean success = false;

        ChannelsDataHelper helper = ChannelsDataHelper.getInstance(context);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Leaves the body part out when null or empty, so an empty edit sends only the language,
        // channel, app and user fields.
        if (body != null && body.length() > 0) {
            builder.addFormDataPart("body", body);
        }

        builder.addFormDataPart("lang", helper.getCurrentChannelLanguage().getId());
        builder.addFormDataPart("channel", helper.getCurrentChannel().getId());
        builder.addFormDataPart("app_id", helper.getAppId());
        builder.addFormDataPart("email", email);
        builder.addFormDataPart("user_id", userId);

        // Building the form sits outside the try, so a null channel or language reaches the
        // caller; only the network call is caught.
        try {
            Call<ResponseObject<PostDiscussionResult>> apiCall = mDiscussionProvider.updateDiscussion(id, builder.build());
            Response<ResponseObject<PostDiscussionResult>> response = apiCall.execute();

            if (response.isSuccessful()) {
                success = true;
            } else {
                if (response.errorBody() != null) Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return success;
    }

    /**
     * Builds the same form fields as postDiscussionComment but with no links or images, so
     * attachments cannot change through this call.
     */
    public Comment updateDiscussionComment(String id, String commentId, String comment, String email, String userId) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            // Compile the body request
            builder.addFormDataPart("api_key", API_KEY);
            builder.addFormDataPart("app_id", ChannelsDataHelper.getInstance(context).getAppId());
            builder.addFormDataPart("channel", ChannelsDataHelper.getInstance(context).getCurrentChannel().getId());
            builder.addFormDataPart("lang", ChannelsDataHelper.getInstance(context).getCurrentChannelLanguage().getId());
            builder.addFormDataPart("email", email);
            builder.addFormDataPart("user_id", userId);
            // Unlike updateDiscussion, the body is always sent, even when empty.
            builder.addFormDataPart("body", comment);

            // Execute the API call
            Call<ResponseObject<Comment>> apiCall = mDiscussionProvider.updateDiscussionComment(id, commentId , builder.build());
            Response<ResponseObject<Comment>> response = apiCall.execute();

            // Verify the response
            if (response.isSuccessful()) {
                if (response.body() != null && response.body().result != null) {
                    ResponseObject<Comment> ro = response.body();

                    if (ro != null) {
                        Log.d(TAG, "[POST] discussion comment");
                        return ro.result;
                    }
                }
            } else {
                // error response
                if (response.errorBody() != null) Log.d(TAG, response.errorBody().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned on a non-2xx response, a missing result or any exception.
        return null;
    }

}
