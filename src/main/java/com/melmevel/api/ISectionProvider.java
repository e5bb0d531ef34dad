/*
 * Declares two GET requests under user/ whose map entries become query parameters, with encoded =
 * true sending the values without further URL encoding.
 */
package com.melmevel.api;

import com.melmevel.model.SectionMetas;
import com.melmevel.model.Sections;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ISectionProvider {
	@GET("user/sections")
	Call<Sections> getCustomSections(
			@QueryMap(encoded = true) Map<String, String> optionalParams
	);

	@GET("user/section")
	Call<SectionMetas> getUserSection(
			@QueryMap(encoded = true) Map<String, String> optionalParams
	);
}
