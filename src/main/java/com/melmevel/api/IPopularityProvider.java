/*
 * Declares one form-encoded POST to the track endpoint, in which each map entry becomes its own
 * form field.
 */
package com.melmevel.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** REST API interface.
 * 
 *
 */

public interface IPopularityProvider {
	@FormUrlEncoded
	@POST("track")
	Call<ResponseBody> postPopularity(
			@FieldMap Map<String, String> optionalParams
	);
}
