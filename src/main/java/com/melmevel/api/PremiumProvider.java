/*
 * Reads and posts premium (VIP) state using hand-built URLs and form strings sent through
 * EumakhHttp instead of Retrofit. Both methods block on the network and use the current user id
 * from UserAccount.
 */
package com.melmevel.api;

import android.util.Log;

import com.melmevel.model.ReferrerItem;
import com.melmevel.utils.PremiumUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumProvider extends EumakhApi {
	private static final String TAG = "PremiumProvider";

	// GET: /user/:user_id/vip/

	private static final String GET_USER_PREMIUM_ENDPOINT = "user/%s/vip";

	// POST: /user/vip

	private static final String POST_USER_PREMIUM_ENDPOINT = "user/vip";

	public PremiumProvider() {
	}

	public JSONArray getPremiumProducts() throws IOException, JSONException {
		String endpoint = String.format(GET_USER_PREMIUM_ENDPOINT, UserAccount.getInstance().getUserId());
		// For example, user u1 on channel MY gives the base URL for user/u1/vip with
		// ?api_key=…&channel=my, and &lang=… is appended only when a content language is set.
		URL url = new URL(createBaseUrl(endpoint) + "?api_key=" + API_KEY + "&channel=" + SettingsUtils.getInstance().getPrefAppChannel().toLowerCase());
		String contentLang = SettingsUtils.getInstance().getCurrentContentLanguage();
		if (contentLang != null) {
			url = new URL(url.toString() + "&lang=" + contentLang);
		}
		JSONObject userObj = EumakhHttp.get(url);
		// A null reply returns null. A reply that lacks result or products throws JSONException to
		// the caller instead, and the products array is saved to preferences before it is
		// returned.
		if (userObj == null)
			return null;

		Log.d(TAG, "Get premium products:" + userObj);

		JSONObject result = userObj.getJSONObject("result");

		JSONArray products = result.getJSONArray("products");
		PremiumUtils.savePremiumPreference(products);
		return products;
	}

	/**
	 * Returns true only when the reply's meta.status is 200. Any exception in the POST or while
	 * reading the reply, including a missing meta object, is caught and gives false.
	 */
	public boolean postUserPremium(ReferrerItem item) throws IOException, JSONException {
		boolean result = false;
		String url = createBaseUrl(POST_USER_PREMIUM_ENDPOINT);
		String paramString = "product=" + item.getProductId() + "&purchase_method=" + item.getPurchaseMethod() + "&months=" + item.getMonths() + "&api_key=" + API_KEY;

		if (item.getPurchaseDetail() != null)
			paramString += "&purchase_detail=" + item.getPurchaseDetail();

		// Invite purchases also send the referrer's id taken from the item; both branches send the
		// current user's id.
		if ("invite".equals(item.getPurchaseMethod())) {
			paramString += "&userId=" + UserAccount.getInstance().getUserId();
			paramString += "&referrer_userid=" + item.getUserId();
		} else {
			paramString += "&userId=" + UserAccount.getInstance().getUserId();
		}

		try {
			JSONObject userObj = EumakhHttp.post(url, paramString);
			// The param string carries the API key, so it is kept out of the log
			Log.d(TAG, "Posted premium user " + url);
			int mStatus = userObj.optJSONObject("meta").optInt("status");
			result = (mStatus == 200);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

}
