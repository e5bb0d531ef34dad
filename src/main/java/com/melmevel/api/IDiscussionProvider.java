/*
 * Retrofit interface for the discussion endpoints: listing, reading, posting and editing
 * discussions, comments and replies, plus reporting, deleting, following, liking and moving
 * boards. A comment id always sits in the path under its discussion id. Report, delete, follow,
 * like and move calls return ResponseObject<Void>, so only the status and wrapper matter. Query
 * maps are marked encoded = true, so callers must encode their values themselves.
 */
package com.melmevel.api;

import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoveBoardRequest;
import com.melmevel.model.Discussions;
import com.melmevel.model.LikeFollowDiscussionRequest;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.model.Reply;
import com.melmevel.model.Reports;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IDiscussionProvider {

    /**
     * Unlike the single-item calls, the list comes back as a bare Discussions rather than wrapped
     * in ResponseObject.
     */
    @GET("discussion")
    Call<Discussions> getDiscussions(
            @QueryMap(encoded = true) Map<String, String> params
    );

    /**
     * The caller builds the multipart body; Retrofit sends it unchanged.
     */
    @POST("discussion")
    Call<ResponseObject<PostDiscussionResult>> postDiscussion(
            @Body MultipartBody request
    );

    @POST("discussion/{discussionId}")
    Call<ResponseObject<Comment>> postDiscussionComment(
            @Path("discussionId") String discussionId,
            @Body MultipartBody request
    );

    /**
     * Same path as deleteComment; only the HTTP method differs.
     */
    @POST("discussion/{discussionId}/{commentId}")
    Call<ResponseObject<Reply>> postDiscussionReply(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId,
            @Body MultipartBody request
    );

    @GET("discussion/{discussionId}")
    Call<ResponseObject<Discussion>> getDiscussionById(
            @Path("discussionId") String discussionId,
            @QueryMap(encoded = true) Map<String, String> params
    );

    @POST("discussion/{discussionId}/report")
    Call<ResponseObject<Void>> reportDiscussion(
            @Path("discussionId") String discussionId
    );

    @POST("discussion/{discussionId}/{commentId}/report")
    Call<ResponseObject<Void>> reportComment(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId
    );

    /**
     * The query map is sent together with the DELETE request.
     */
    @DELETE("discussion/{discussionId}/{commentId}")
    Call<ResponseObject<Void>> deleteComment(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId,
            @QueryMap(encoded = true) Map<String, String> params
    );

    @DELETE("discussion/{discussionId}")
    Call<ResponseObject<Void>> deleteDiscussion(
            @Path("discussionId") String discussionId,
            @QueryMap(encoded = true) Map<String, String> params
    );

    /**
     * Follow, unfollow, like and unlike all send the same request body type.
     */
    @POST("discussion/{discussionId}/follow")
    Call<ResponseObject<Void>> followDiscussion(
            @Path("discussionId") String discussionId,
            @Body LikeFollowDiscussionRequest request
    );

    @POST("discussion/{discussionId}/unfollow")
    Call<ResponseObject<Void>> unfollowDiscussion(
            @Path("discussionId") String discussionId,
            @Body LikeFollowDiscussionRequest request
    );

    @POST("discussion/{discussionId}/like")
    Call<ResponseObject<Void>> likeDiscussion(
            @Path("discussionId") String discussionId,
            @Body LikeFollowDiscussionRequest request
    );

    @POST("discussion/{discussionId}/unlike")
    Call<ResponseObject<Void>> unlikeDiscussion(
            @Path("discussionId") String discussionId,
            @Body LikeFollowDiscussionRequest request
    );

    /**
     * Edits use POST to an /edit subpath, not PUT.
     */
    @POST("discussion/{discussionId}/edit")
    Call<ResponseObject<PostDiscussionResult>> updateDiscussion(
            @Path("discussionId") String discussionId,
            @Body MultipartBody request
    );

    @POST("discussion/{discussionId}/{commentId}/edit")
    Call<ResponseObject<Comment>> updateDiscussionComment(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId,
            @Body MultipartBody request
    );

    /**
     * Moves the discussion to another board named in the request body.
     */
    @POST("discussion/{discussionId}/moveboard")
    Call<ResponseObject<Void>> moveBoard(
            @Path("discussionId") String discussionId,
            @Body DiscussionMoveBoardRequest request
    );

    @POST("discussion/{discussionId}/{commentId}/like")
    Call<ResponseObject<Void>> likeComment(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId,
            @Body LikeFollowDiscussionRequest request
    );

    @POST("discussion/{discussionId}/{commentId}/unlike")
    Call<ResponseObject<Void>> unlikeComment(
            @Path("discussionId") String discussionId,
            @Path("commentId") String commentId,
            @Body LikeFollowDiscussionRequest request
    );

    /**
     * The literal "reports" segment fills the same position as {discussionId} in the other paths.
     */
    @GET("discussion/reports")
    Call<Reports> getReports(
            @QueryMap(encoded = true) Map<String, String> params
    );
}
