package com.melmevel.api;

import com.melmevel.model.Quiz;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** REST API interface.
 * 
 *
 */

public interface IQuizProvider {
	/**
	 * Returns the quiz object itself, not wrapped in the ResponseObject envelope.
	 */
	@GET("quiz/{quizId}")
	Call<Quiz> getQuiz(
			@Path("quizId") String quizId
	);

	/**
	 * quizId fills the path segment; the response JSON and the map entries are sent as form fields.
	 */
	@FormUrlEncoded
	@POST("quiz/{quizId}")
	Call<ResponseBody> submitQuizResponse(
			@Path("quizId") String quizId,
			@Field("response") String quizeResponse,
			@FieldMap Map<String, String> optionalParams
	);
}
