/*
 * Declares one GET for the current Android version, which returns the result and meta envelope.
 */
package com.melmevel.api;

import com.melmevel.model.Version;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IVersionProvider {
	@GET("app/version/android")
	Call<ResponseObject<Version>> getCurrentVersion(
			@QueryMap(encoded = true) Map<String, String> optionalParams
	);
}
