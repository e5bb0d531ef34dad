/*
 * Fetches a quiz and submits answers through Retrofit using blocking execute calls, so callers
 * must run both off the main thread. Failures are never thrown: getQuiz returns null and
 * submitQuizResponse only logs.
 */
package com.melmevel.api;

import android.util.Log;

import com.melmevel.model.Quiz;
import com.melmevel.model.QuizResponse;
import com.melmevel.utils.UserAccount;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/** Provides various model reads and writes.
 * 
 *
 */
public class QuizProvider extends RetrofitApi {
	private static final String TAG = "QuizProvider";

	// GET: /quiz/{quiz_id}

	// POST: /quiz/{quiz_id}

	private IQuizProvider mQuizProvider;

	public QuizProvider() {
		// API_URL has just been set by the superclass constructor, so the shared Retrofit is
		// rebuilt for it before the interface is created.
		changeApiBaseUrl(API_URL);
		mQuizProvider = RetrofitApi.getInstance(). create(IQuizProvider.class);
	}

	/**
	 * Returns the decoded quiz only for a 2xx answer with a body. A non-2xx status logs the error
	 * body, and any IOException or decoding failure is caught; all of these give null.
	 */
	public Quiz getQuiz(String quizId) {
		try {
			Call<Quiz> call = mQuizProvider.getQuiz(quizId);
			Response<Quiz> response = call.execute();
			if (response.isSuccessful()) {
				try {
					if ((response.body() != null) && (response.body() != null)) {
						Quiz quiz = response.body();
						if (quiz != null) {
							Log.d(TAG, "[GET] Quiz");
							return quiz;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					Log.d(TAG, e.getMessage());
				}
			} else if (response != null) {
				if (response.errorBody() != null) {
					Log.d(TAG, response.errorBody().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blocks the calling thread until the POST finishes. The answer goes out as a Gson JSON string
	 * together with the base post fields and the user's email, when known. Errors are logged, not thrown.
	 */
	public void submitQuizResponse(final String quizId, final QuizResponse quizeResponse) {
		try {
			// The base post fields (key, channel, language, demographics, app id, version and
			// platform) go first, and the email becomes one more form field next to response.
			Map<String, String> params = createBasePostParams();
			String email = UserAccount.getInstance().getUserEmail();
			if (email != null) {
				params.put("email", email);
			}
			Gson gson = new Gson();
			String bodyContent = gson.toJson(quizeResponse);

			Call<ResponseBody> call = mQuizProvider.submitQuizResponse(quizId, bodyContent, params);
			Response<ResponseBody> response = call.execute();
			if (response.isSuccessful()) {
				try {
					if ((response.body() != null) && (response.body() != null)) {
						ResponseBody postRes = response.body();
						if (postRes != null) {
							Log.d(TAG, "[POST] Quiz");
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					Log.d(TAG, e.getMessage());
				} finally {
					// Closing the body in finally frees the connection even when logging threw.
					if (response.body() != null)
						response.body().close();
				}
			} else if (response != null) {
				if (response.errorBody() != null) {
					Log.d(TAG, response.errorBody().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
