/*
 * Holds premium-tier helpers: text lookups built from a product id, reading of an invite count, a
 * background upgrade request, a launch into the congratulation screen, local storage of
 * per-product end dates, and a share click listener. End dates come from a server JSON array
 * through savePremiumPreference into the app's shared preferences, keyed by the raw product id.
 * getPremiumPreference reads one back and isPremiumDeadline turns it into an expired flag.
 * getPremiumExpiration and getPremiumState split the same invite_left value at the same threshold
 * of 11, so they must change together.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.PremiumCongratulationActivity;
import com.melmevel.api.PremiumProvider;
import com.melmevel.model.Feed;
import com.melmevel.model.ReferrerItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.segment.analytics.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumUtils {
    public static final String SKU_PREMIUM_ADS_FREE = "premium_my_month_1.99";
    public static final String PREMIUM_AD_FREE_VERSION = "ad_free_version";
    public static final String DEFAULT_PRICE = "SGD 2.58";
    public static final String SUBS = "subs";  // for in_app and subscription purchasing
    public static final String IN_APP = "inapp"; // for in_app and subscription purchasing

    // purchase method
    public static final String PURCHASE_METHOD_UNLOCK = "unlock";
    public static final String PURCHASE_METHOD_INVITE = "invite";

    public static int DEFAULT_UNLOCK_MONTH = 12;
    public static int DEFAULT_EXTEND_MONTH = 1;

    /**
     * Builds the resource name premium_<productId>_name (productId "abc" gives premium_abc_name)
     * and resolves it by name in the app package. When no such string exists, getIdentifier
     * returns 0 and getString(0) throws, so the catch makes the method return null; callers must
     * handle null. A null productId becomes the literal text null inside the name.
     */
    public static String getPremiumVersionName(String productId) {
        String name = null;
        try {
            String premium_string = "premium_" + productId + "_name";
            int id = EumakhApplication.getContext().getResources()
                    .getIdentifier(premium_string, "string", EumakhApplication.getContext().getApplicationInfo().packageName);
            name = EumakhApplication.getContext().getResources().getString(id);
        } catch (Exception e) {
        }
        return name;

    }

    /**
     * Same lookup as getPremiumVersionName with the _title suffix; it returns null when the
     * resource is absent or any step throws.
     */
    public static String getPremiumVersionTitle(String productId) {
        String name = null;
        try {
            String premium_string = "premium_" + productId + "_title";
            int id = EumakhApplication.getContext().getResources()
                    .getIdentifier(premium_string, "string", EumakhApplication.getContext().getApplicationInfo().packageName);
            name = EumakhApplication.getContext().getResources().getString(id);
        } catch (Exception e) {
        }
        return name;

    }

    /**
     * Same lookup pattern with the _subtitle suffix, returning null on any failure.
     */
    public static String getPremiumVersionSubTitle(String productId) {
        String name = null;
        try {
            String premium_string = "premium_" + productId + "_subtitle";
            int id = EumakhApplication.getContext().getResources()
                    .getIdentifier(premium_string, "string", EumakhApplication.getContext().getApplicationInfo().packageName);
            name = EumakhApplication.getContext().getResources().getString(id);
        } catch (Exception e) {
        }
        return name;

    }

    /**
     * Same lookup pattern with the _description suffix, returning null on any failure.
     */
    public static String getPremiumVersionDescription(String productId) {
        String name = null;
        try {
            String premium_string = "premium_" + productId + "_description";
            int id = EumakhApplication.getContext().getResources()
                    .getIdentifier(premium_string, "string", EumakhApplication.getContext().getApplicationInfo().packageName);
            name = EumakhApplication.getContext().getResources().getString(id);
        } catch (Exception e) {
        }
        return name;

    }

    /**
     * Chooses between two format strings by invite_left: 11 or more uses the VIP text with only
     * the expiration text, and anything lower uses the invite text with a count as well.
     */
    public static String getPremiumExpiration(Context context, int invite_left, String expirationText) {
        String text = null;
        if (invite_left >= 11) {
            // VIP
            text = String.format(context.getString(R.string.enjoy_premium_vip), expirationText);
        } else {
            // invite
            int count = invite_left > -1 ? (11 - invite_left) : 12;
            // The count is 11 minus invite_left for 0 to 10, and 12 for any negative value:
            // invite_left 4 gives 7, 0 gives 11, and -1 gives 12.
            text = String.format(context.getString(R.string.enjoy_premium_invite), count, expirationText);
        }
        return text;
    }

    /**
     * Maps invite_left to 1 for 11 or more, to -1 for any negative value, and to 0 for 0 through
     * 10. For example, 5 gives 0 and -3 gives -1.
     */
    public static int getPremiumState(int invite_left) {
        if (invite_left >= 11) {
            // VIP
            return 1;
        } else if (invite_left < 0) {
            // not a Premium Extended user
            return -1;
        }
        return 0;
    }

    /**
     * Fire-and-forget: the post runs as a pooled background task, so the caller returns at once
     * and gets no result. Failures only reach the printed stack trace.
     */
    public static void upgradePremiumUser(final ReferrerItem referrerItem) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PremiumProvider provider = new PremiumProvider();
                    provider.postUserPremium(referrerItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.startApiRequestTask(runnable);
    }

    /**
     * Starts the congratulation screen with the product id under the extra key PREMIUM_PRODUCT_ID,
     * which the receiving screen must read with that exact key.
     */
    public static void openDeepLinkPremium(Context context, String productId) {
        Intent intent = new Intent();
        intent.setClass(context, PremiumCongratulationActivity.class);
        // pass product id
        Bundle bundleData = new Bundle();
        bundleData.putString("PREMIUM_PRODUCT_ID", productId);
        intent.putExtras(bundleData);
        // NEW_TASK lets startActivity succeed when context is not an Activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the end date that savePremiumPreference stored for this product id, or null when
     * nothing is stored.
     */
    public static String getPremiumPreference(String productId) {
        return EumakhApplication.getAppSharedPreferences().getString(productId, null);
    }

    /**
     * Writes one preference per array element, with product_id as the key and date_end as the
     * value, through a single editor committed once at the end. An element without product_id
     * throws inside the loop and only that element is skipped. An element without date_end puts
     * null, which SharedPreferences treats as removing that key. commit writes synchronously on
     * the calling thread.
     */
    public static void savePremiumPreference(JSONArray jsonArray) {
        // Nothing is written while the app preferences are unavailable.
        if (EumakhApplication.getAppSharedPreferences() == null) {
            return;
        }
        SharedPreferences.Editor editor = EumakhApplication.getAppSharedPreferences().edit();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String product_id = jsonObject.getString("product_id");
                String date_end = null;
                if (jsonObject.has("date_end")) {
                    date_end = jsonObject.getString("date_end");
                }
                // save product id to pref
                editor.putString(product_id, date_end);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    /**
     * Returns true when the premium period is over, and a null deadline counts as expired.
     * Otherwise the current date and the deadline pass through the same TimeUtils conversion, and
     * the period stays active while now minus deadline is zero or less. So a deadline equal to now
     * is still active, and one a day ahead gives a negative difference and false.
     */
    public static boolean isPremiumDeadline(String deadline) {
        boolean expired = true;
        if (deadline != null) {
            long now = TimeUtils.dateStringToMilliseconds(TimeUtils.getCurrentDate());
            long time_stamp = TimeUtils.dateStringToMilliseconds(deadline);
            if (now - time_stamp <= 0) {
                expired = false;
            }
        }
        return expired;
    }

    /**
     * Click handler for the premium invite share buttons: it tags the feed item, builds analytics
     * properties, and routes the share by shareType.
     */
    public static class PremiumShareListener implements View.OnClickListener {
        private Feed item;
        private String shareType;
        private String launchType;
        private Activity activity;

        public PremiumShareListener(Activity activity, Feed item, String shareType, String launchType) {
            this.item = item;
            this.shareType = shareType;
            this.launchType = launchType;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                if (item != null) {
                    // The item is tagged with the premium action type before sharing, so the share
                    // code receives it already marked.
                    item.setExtraActionType(ExtraFeedTypeEnum.PREMIUM.getString());
                    Properties properties = new Properties();
                    properties.put("launchType", launchType);
                    properties.put("contentId", item.getExtraCampaignId());
                    // Every share from this listener is reported with the invite purchase method.
                    properties.put("purchaseMethod", PURCHASE_METHOD_INVITE);
                    // Three shareType values each pick a target app by package name and add a
                    // matching referrer. Null or any other value falls through to
                    // ShareUtils.share, which takes its referrer text as an argument and does not
                    // receive the properties.
                    if (shareType != null && shareType.equals("facebook")) {
                        properties.put("referrer", "premium facebook share button");
                        ShareUtils.shareItemToApp(item, "com.facebook.katana", activity, properties);
                    } else if (shareType != null && shareType.equals("messenger")) {
                        properties.put("referrer", "premium messenger share button");
                        ShareUtils.shareItemToApp(item, "com.facebook.orca", activity, properties);
                    } else if (shareType != null && shareType.equals("whatsapp")) {
                        properties.put("referrer", "premium whatsapp share button");
                        ShareUtils.shareItemToApp(item, "com.whatsapp", activity, properties);
                    } else {
                        ShareUtils.share(item, activity, "premium other share button");
                    }
                }
            } catch (Exception e) {
                // Exceptions during sharing are printed rather than thrown out of the click.
                e.printStackTrace();
            }
        }
    }
}
