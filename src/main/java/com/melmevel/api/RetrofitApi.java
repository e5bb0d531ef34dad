/*
 * Holds the shared HTTP setup: one OkHttpClient built once in the static block, and one static
 * Retrofit that each constructor and changeApiBaseUrl rebuild, so create always uses the most
 * recent one. Constructors also reload the static API_URL and API_KEY from app resources.
 * Subclasses run the no-argument constructor implicitly, then call changeApiBaseUrl and
 * getInstance().create to get their interface. The helper methods build the common key, channel,
 * language and app fields for form, query and multipart requests.
 */
package com.melmevel.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.melmevel.EumakhApplication;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeatureUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Providing Retrofit configuration and parameter serialization.
 * 
 *
 */
public class RetrofitApi {
	/**
	 * Static and overwritten by each constructor, so all instances share whichever endpoint was
	 * loaded last.
	 */
	public static String API_URL;

	public static String API_KEY;

	/**
	 * Passed to SettingsUtils, UserAccount and ChannelsDataHelper; it is null when the context
	 * constructor received null.
	 */
	protected Context context;

	private static Retrofit retrofit;
	/**
	 * Created lazily on first use; after that, getInstance ignores any context it is given.
	 */
	private static RetrofitApi mRetrofitApi;
	public static OkHttpClient mOkHttpClient;

	/**
	 * Resends a non-2xx request up to three more times, four attempts in all, closing each failed
	 * response first. The last response is returned even if it still failed. Exceptions thrown by
	 * proceed are not retried here and reach the caller.
	 */
	static Interceptor retryInterceptor = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);
			int tryCount = 0;
			while (!response.isSuccessful() && tryCount < 3) {
				tryCount++;
				// retry the request, once the failed answer is closed
				response.close();
				response = chain.proceed(request);
			}
			return response;
		}
	};

	static {
		final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		// Level NONE stops this interceptor from printing anything.
		logging.setLevel(HttpLoggingInterceptor.Level.NONE);

		// Create OkHttpClient instance
		final OkHttpClient.Builder mHttpClientBuilder = new OkHttpClient.Builder();
		mHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
		mHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
		mHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
		// retryOnConnectionFailure handles connection problems and retryInterceptor handles
		// non-2xx statuses. Every Retrofit built here shares this client and its 30-second
		// timeouts.
		mHttpClientBuilder.retryOnConnectionFailure(true);
		mHttpClientBuilder.interceptors().add(retryInterceptor);
		mHttpClientBuilder.addInterceptor(logging);

		mOkHttpClient = mHttpClientBuilder.build();
	}

	/**
	 * Loads the endpoint and key from the application context and rebuilds the shared Retrofit;
	 * subclasses without an explicit super call run this constructor.
	 */
	@Deprecated
	public RetrofitApi() {
		context = EumakhApplication.getContext();
		API_URL = EumakhApplication.getApiEndpoint();
		API_KEY = EumakhApplication.getContext().getResources().getString(R.string.api_key);

		retrofit = new Retrofit.Builder()
				.baseUrl(API_URL)
				.client(mOkHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	public RetrofitApi(@Nullable Context context) {
		this(context, null);
	}

	/**
	 * With a null context, the endpoint and key come from the application context. A given
	 * executor receives enqueue callbacks in place of Retrofit's default callback thread.
	 */
	public RetrofitApi(@Nullable Context context, @Nullable Executor jobExecutor) {
		this.context = context;
		if (context != null) {
			API_URL = EumakhApplication.getApiEndpoint(context);
			API_KEY = context.getString(R.string.api_key);

		} else {
			API_URL = EumakhApplication.getApiEndpoint();
			API_KEY = EumakhApplication.getContext().getResources().getString(R.string.api_key);
		}

		Retrofit.Builder builder = new Retrofit.Builder()
				.baseUrl(API_URL)
				.client(mOkHttpClient)
				.addConverterFactory(GsonConverterFactory.create());

		if (jobExecutor != null) {
			builder.callbackExecutor(jobExecutor);
		}
		retrofit = builder.build();
	}

	public static RetrofitApi getInstance() {
		if (mRetrofitApi == null) {
			mRetrofitApi = new RetrofitApi();
		}
		return mRetrofitApi;
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * unchanged.
	 */
	public static RetrofitApi getInstance(Context context) {
		if (mRetrofitApi == null) {
			mRetrofitApi = new RetrofitApi(context);
		}
		return mRetrofitApi;
	}

	/**
	 * @deprecated Use the constructor with a custom context or getInstance(context).
	 */
	@Deprecated
	public static void changeApiBaseUrl(String newApiBaseUrl) {
		// Replaces the Retrofit shared by all instances. Interfaces created earlier keep the old
		// base URL, and later create calls get the new one.
		retrofit = new Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(newApiBaseUrl)
				.client(mOkHttpClient)
				.build();
	}

	/**
	 * Unchecked cast: the caller's target type must match clazz, or a ClassCastException is raised
	 * at the assignment.
	 */
	public <T> T create(Class<?> clazz) {
		return (T) retrofit.create(clazz);
	}

	public RequestBody parseRequestBody(String description) {
		return RequestBody.create(
				MediaType.parse("text/plain"), description);
	}

	public RequestBody parseImageRequestBody(File file) {
		return RequestBody.create(
				MediaType.parse("image/*"), file
		);
	}

	/**
	 * Return common POST params map.
	 */
	public Map<String, String> createBasePostParams() {
		Map<String, String> params = new HashMap<>();
		params.put("api_key", API_KEY);
		// The channel is sent lowercased; for example, MY becomes my.
		String channel = SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase();
		if (channel != null) {
			params.put("channel", channel);
		}
		String lang = SettingsUtils.getInstance(context).getCurrentContentLanguage();
		if (lang != null) {
			params.put("lang", lang);
		}
		// Gender and age group are sent only with posts, and only when the account has them.
		String userGender = UserAccount.getInstance(context).getUserGender();
		if (userGender != null) {
			params.put("gender", userGender);
		}
		String userAgeGroup = UserAccount.getInstance(context).getUserAgeGroup();
		if (userAgeGroup != null){
			params.put("demographicsGroup", userAgeGroup);
		}
		params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());
		String appVersion = FeatureUtils.getBuildVersionCode(context);
		// Leaves app_version out when the build version reads "undefined".
		if (!"undefined".equals(appVersion)){
			params.put("app_version", appVersion);
		}
		params.put("app_platform", "android");
		return params;
	}

	/**
	 * Return common GET query map.
	 */
	public Map<String, String> createBaseQueryParams() {
		// Same as the post map, minus the gender and demographicsGroup fields.
		Map<String, String> params = new HashMap<>();
		params.put("api_key", API_KEY);
		String channel = SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase();
		params.put("channel", channel);
		String lang = SettingsUtils.getInstance(context).getCurrentContentLanguage();
		if (lang != null) {
			params.put("lang", lang);
		}
		params.put("app_id", ChannelsDataHelper.getInstance(context).getAppId());
		String appVersion = FeatureUtils.getBuildVersionCode(context);
		if (!"undefined".equals(appVersion)){
			params.put("app_version", appVersion);
		}
		params.put("app_platform", "android");
		return params;
	}

	/**
	 * Builds text/plain parts for email (only when known), app id, key, lowercased channel,
	 * language and user id, using the singleton's parseRequestBody, which may create the
	 * singleton.
	 */
	public Map<String, RequestBody> createRequestBodyParams() {
		String userEmail = UserAccount.getInstance(context).getUserEmail();
		RequestBody email = userEmail != null ? RetrofitApi.getInstance().parseRequestBody(userEmail) : null;
		RequestBody userId = RetrofitApi.getInstance().parseRequestBody(UserAccount.getInstance(context).getUserId());
		RequestBody appId = RetrofitApi.getInstance().parseRequestBody(
				ChannelsDataHelper.getInstance(context).getAppId());
		RequestBody apiKey = RetrofitApi.getInstance().parseRequestBody(API_KEY);
		RequestBody channelLowerCase = RetrofitApi.getInstance().parseRequestBody(
				SettingsUtils.getInstance(context).getPrefAppChannel().toLowerCase());
		RequestBody lang = RetrofitApi.getInstance().parseRequestBody(
				SettingsUtils.getInstance(context).getCurrentContentLanguage());
		Map<String, RequestBody> params = new HashMap<>();
		if (email != null) {
			params.put("email", email);
		}
		params.put("app_id", appId);
		params.put("api_key", apiKey);
		params.put("channel", channelLowerCase);
		params.put("lang", lang);
		params.put("user_id", userId);
		return params;

	}
}
