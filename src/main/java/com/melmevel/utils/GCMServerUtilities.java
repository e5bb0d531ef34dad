/*
 * Reports a push registration id to the app's backend and records the result with GCMRegistrar.
 * register builds a map from the id, the anonymous id, the app id, the type and an optional stored
 * email, then posts it through GCMProvider with up to MAX_ATTEMPTS tries and doubling sleeps.
 * unregister posts once with register=false. register blocks the calling thread for seconds while
 * it sleeps between attempts.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.api.GCMProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.news.malaysia.R;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the GCM server.
 */
public final class GCMServerUtilities {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final String TAG = "GCMServerUtilities";
	private static final Random random = new Random();
	private static final String SERVER_URL = EumakhApplication.getGcmEndpoint();

	/**
	 * Register this account/device pair within the server.
	 *
	 */
	public static void register(Context context, String regId, String type) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		Map<String, String> params = new HashMap<>();

		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_name),
				Context.MODE_PRIVATE);
		// Email stored under "user_email" in the app preference file; when absent, the email
		// parameter is left out.
		String userEmail = prefs.getString("user_email", null);

		try {
			params.put("reg_id", regId);
			params.put("uuid", UserAccount.getInstance().getAnonymousId());
			params.put("app_id", ChannelsDataHelper.getInstance().getAppId());
			params.put("type", type);
			params.put("register", "true");
			if (userEmail != null) {
				params.put("email", userEmail);
			}

			Log.d(TAG, "Registering with GCM, " + params);

			// The first wait is 2000 ms plus a random 0–999 ms so retries from many devices spread
			// out; starting at 2500 ms, the four gaps between five attempts are 2500, 5000, 10000
			// and 20000 ms.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

			// Once GCM returns a registration id, we need to register it in the server
			for (int i = 1; i <= MAX_ATTEMPTS; i++) {
				Log.d(TAG, "Attempt #" + i + " to register");
				try {
					GCMProvider gcmProvider = new GCMProvider();
					gcmProvider.postGCM(params);

					// The device is marked registered only when postGCM returns without throwing;
					// any exception counts as a failed attempt.
					GCMRegistrar.setRegisteredOnServer(context, true);
					return;
				} catch (Exception e) {
					// Retry on any error
					Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
					// No sleep after the last attempt; the loop ends and the failure message below
					// is logged.
					if (i == MAX_ATTEMPTS) {
						break;
					}
					try {
						Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						// Interrupted - exit.
						Log.d(TAG, "Thread interrupted: abort remaining retries!");
						// Restores the interrupt flag for code up the stack and returns without
						// logging the final failure message.
						Thread.currentThread().interrupt();
						return;
					}
					// increase backoff exponentially
					backoff *= 2;
				}
			}
			// Reached only after every attempt failed; the resource is formatted with the attempt
			// count.
			String message = context.getString(R.string.server_register_error,
					MAX_ATTEMPTS);
			Log.e(TAG, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(final Context context, final String regId) {
		try {
			Log.i(TAG, "unregistering device (regId = " + regId + ")");
			Map<String, String> params = new HashMap<>();
			params.put("reg_id", regId);
			params.put("app_id", ChannelsDataHelper.getInstance().getAppId());
			params.put("register", "false");

			GCMProvider gcmProvider = new GCMProvider();
			gcmProvider.postGCM(params);

			// Cleared only after a successful post; on failure the flag keeps its value and the
			// exception text is logged.
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {
			String message = context.getString(R.string.server_unregister_error,
					e.getMessage());
			Log.e(TAG, message);
		}
	}

}
