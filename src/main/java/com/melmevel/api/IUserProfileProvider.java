/*
 * Declares the user calls. Reads and the create and invite posts use form maps, the ban request is
 * serialized as the request body, and a profile update goes out as a multipart POST to the same
 * user path as postUser.
 */
package com.melmevel.api;

import com.melmevel.model.BanUserRequest;
import com.melmevel.model.UserInviteResponse;
import com.melmevel.model.UserResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/** REST API interface.
 * 
 *
 */

public interface IUserProfileProvider {
	@GET("user/{userId}")
	Call<UserResponse> getUser(
			@Path("userId") String userId
	);

	@FormUrlEncoded
	@POST("user")
	Call<UserResponse> postUser(
			@FieldMap Map<String, String> map
	);

	@FormUrlEncoded
	@POST("user/invite")
	Call<UserInviteResponse> postUserInvite(
			@FieldMap Map<String, String> map
	);

	@POST("user/ban")
	Call<ResponseObject<Void>> banUser(
			@Body BanUserRequest body
	);

	@Multipart
	@POST("user")
	Call<UserResponse> updateProfile(
			@PartMap Map<String, RequestBody> params,
			@Part MultipartBody.Part file
	);
}
