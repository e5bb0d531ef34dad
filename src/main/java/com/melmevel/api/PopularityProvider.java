/*
 * Reports ad clicks and time spent to the tracking endpoint. The public methods return at once.
 * popularityTrack wraps the work in a task that merges the base post fields with type, action, id
 * and value, then runs the blocking POST on the API thread pool, where errors are logged rather
 * than thrown.
 */
package com.melmevel.api;

import android.util.Log;

import com.melmevel.threading.ThreadPoolManager;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/** Posts popularity tracking events.
 * 
 *
 */
public class PopularityProvider extends RetrofitApi {
	private static final String TAG = "PopularityProvider";

	public static final String TRACK_TYPE_AD = "ad";

	public static final String TRACK_ACTION_CLICK = "click";
	public static final String TRACK_ACTION_SPENT = "spent";

	// POST: /track

	private IPopularityProvider mPopularityProvider;

	public PopularityProvider() {
		changeApiBaseUrl(API_URL);
		mPopularityProvider = RetrofitApi.getInstance(). create(IPopularityProvider.class);
	}

	// Ad tracking

	public void popularityTrackAdClick(String id) {
		popularityTrack(TRACK_TYPE_AD, TRACK_ACTION_CLICK, id, null);
	}

	public void popularityTrackAdTimeSpent(String id, long ms) {
		// The duration is sent as its decimal string; for example, 1500 ms gives type=ad,
		// action=spent, value=1500.
		popularityTrack(TRACK_TYPE_AD, TRACK_ACTION_SPENT, id, "" + ms);
	}

	private void popularityTrack(final String type, final String action, final String id, final String value) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = createBasePostParams();
					params.put("type", type);
					params.put("action", action);
					if (id != null) {
						params.put("id", id);
					}
					// Null or empty values are left out, so a click sends only type, action and
					// id.
					if ((value != null) && (value.length() > 0)) {
						params.put("value", value);
					}
					Call<ResponseBody> call = mPopularityProvider.postPopularity(params);
					Response<ResponseBody> response = call.execute();
					if (response.isSuccessful()) {
						try {
							if ((response.body() != null) && (response.body() != null)) {
								ResponseBody postRes = response.body();
								if (postRes != null) {
									Log.d(TAG, "[POST] ad tracking");
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
							Log.d(TAG, e.getMessage());
						} finally {
							// Closing the body in finally releases the connection even when
							// logging threw.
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
		};
		ThreadPoolManager.startApiRequestTask(command);
	}
}
