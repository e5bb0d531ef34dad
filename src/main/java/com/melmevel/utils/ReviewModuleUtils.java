/*
 * Drives the in-app review prompt: it decides whether to show it, runs a two-step yes/no dialog,
 * and records the outcome locally and on the server. displayReviewModule gates on the stored
 * choice, the display count and the launch count. showFlowDialog then builds a dialog whose two
 * button listeners share the static reviewState to move between the opening, rate and feedback
 * questions. Each final answer saves a choice code and calls report, which also re-sends the
 * reviewed flag, before the dialog is dismissed. Local state lives in three shared preference
 * keys.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.model.UserResponse;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewModuleUtils {
    private static final String TAG = "ReviewModuleUtils";

    private final static String PREF_KEY_REVIEW_FLOW_CHOICE = "review_flow_choice";
    private final static String PREF_KEY_REVIEW_DISPLAY_TIMES = "review_display_times";
    private final static String PREF_KEY_REVIEWED_FLAG = "reviewed_flag";

    /**
     * User choice
     */
    // never review
    public final static int REVIEW_FLOW_DIALOG_CHOICE_ALL_NO = 4;
    // send feedback
    public final static int REVIEW_FLOW_DIALOG_CHOICE_FEEDBACK = 5;
    // rate
    public final static int REVIEW_FLOW_DIALOG_CHOICE_REVIEW = 6;

    /**
     * Review flag
     */
    private final static int REVIEW_STATE_RATE = 1;
    private final static int REVIEW_STATE_FEEDBACK = 2;
    /**
     * Current dialog step, shared by both button listeners: 0 is the opening question,
     * REVIEW_STATE_RATE the rate question, and REVIEW_STATE_FEEDBACK the feedback question.
     * Because it is static, it belongs to the class rather than to one dialog instance.
     */
    private static int reviewState = 0;

    /**
     * Returns true only when no choice is saved, the stored display count is 0, the app has
     * launched at least 3 times and the reviewed flag is false; it then bumps the count. If a
     * choice exists or the count is above 0, it returns false and re-sends the reviewed flag to
     * the server. Any exception yields false.
     */
    public static boolean displayReviewModule() {
        boolean toDisplay = false;
        try {
            // user already made a choice in the dialog
            if (getReviewFlowDialogChoice() != -1) {
                // do not show review dialog again(no meaning). Just update the reviewed flag for user.
                updateReviewFlag();
            } else {
                // display time condition
                int reviewShowTimes = getReviewDisplayTime();
                // already shown before
                if (reviewShowTimes > 0) {
                    // do not show review dialog again(no meaning). Just update the reviewed flag for user.
                    updateReviewFlag();
                } else {
                    // launch times condition
                    UsageStatsUtils statsUtils = UsageStatsUtils.getInstance();
                    // Example: with 3 launches, a count of 0 and the flag false, this returns true
                    // and stores count 1, so the next call takes the already-shown branch.
                    if (statsUtils.getPrefLaunchTimes() >= 3 && !getReviewedFlag()) {
                        toDisplay = true;
                        // save display event times
                        increaseReviewDisplayTimes();
                    }
                }
            }

        } catch (Exception e) {
            // skip display
        }
        return toDisplay;
    }

    /**
     * Builds the opening step of the review dialog. context must be an Activity, since it is cast
     * to one to check isFinishing. Both listeners get the same dialog and content view so they can
     * rewrite its texts in place.
     */
    public static void showFlowDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.ReviewDialogTheme);
        View dialogContent = View.inflate(context, R.layout.review_app_layout, null);
        TextView reviewTitle = dialogContent.findViewById(R.id.review_title);
        reviewTitle.setText(context.getString(R.string.ask_for_enjoy));
        ImageView reviewStarsIcon = dialogContent.findViewById(R.id.ic_review_stars);
        TextView btnYes = dialogContent.findViewById(R.id.btnYes);
        TextView btnNo = dialogContent.findViewById(R.id.btnNo);
        btnYes.setText(context.getString(R.string.answer_yes));
        btnYes.setOnClickListener(new reviewYesButtonListener(context, dialog, dialogContent));
        btnNo.setText(context.getString(R.string.answer_no));
        btnNo.setOnClickListener(new reviewNoButtonListener(context, dialog, dialogContent));
        if (reviewStarsIcon != null) {
            // The stars icon is hidden on the opening question; the Yes listener shows it on the
            // rate step.
            reviewStarsIcon.setVisibility(View.GONE);
        }
        dialog.setContentView(dialogContent);
        // Not cancelable, so the dialog closes only through a button branch that dismisses it.
        dialog.setCancelable(false);
        Activity activity = (Activity) context;
        // Showing is skipped when the activity is finishing, but the tracking event below is still
        // sent.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // track
        Properties properties = new Properties();
        TrackingProvider.track("Shown Review Flow Dialog", properties);
    }

    /**
     * Read, increment and write on the display count. apply updates memory at once and writes to
     * disk in the background.
     */
    private static void increaseReviewDisplayTimes() {
        SharedPreferences settings = EumakhApplication.getAppSharedPreferences();
        int times = settings.getInt(PREF_KEY_REVIEW_DISPLAY_TIMES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY_REVIEW_DISPLAY_TIMES, times + 1);
        editor.apply();
    }

    /**
     * Returns 0 while the dialog has never been counted as shown.
     */
    public static int getReviewDisplayTime() {
        SharedPreferences settings = EumakhApplication.getAppSharedPreferences();
        int times = settings.getInt(PREF_KEY_REVIEW_DISPLAY_TIMES, 0);
        return times;
    }


    /**
     * Stores the reviewed flag that displayReviewModule checks before showing the dialog.
     */
    public static void saveReviewedFlag(boolean flag) {
        SharedPreferences settings = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_REVIEWED_FLAG, flag);
        editor.apply();
    }

    public static boolean getReviewedFlag() {
        return EumakhApplication.getAppSharedPreferences().getBoolean(PREF_KEY_REVIEWED_FLAG, false);
    }

    /**
     * Stores one of the REVIEW_FLOW_DIALOG_CHOICE codes; once any code is stored,
     * displayReviewModule returns false.
     */
    public static void saveReviewFlowChoice(int button) {
        SharedPreferences settings = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY_REVIEW_FLOW_CHOICE, button);
        editor.apply();
    }

    /**
     * -1 means the user has not answered the dialog yet.
     */
    public static int getReviewFlowDialogChoice() {
        return EumakhApplication.getAppSharedPreferences().getInt(PREF_KEY_REVIEW_FLOW_CHOICE, -1);
    }

    /**
     * Tries the store app first through a market URI. If no activity can handle it,
     * ActivityNotFoundException leads to the same page opened as a web URL.
     */
    public static void goToPlayStore(Context context) {
        // open google play page
        String packageName = context.getPackageName();
        String REVIEW_URL = "market://details?id=" + packageName;
        Uri uri = Uri.parse(REVIEW_URL);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void sendFeedback(Context context) {
        // send feedback email
        FeedbackAndContactsUtils.sendFeedback(context, 1);
    }

    /**
     * Sends the reviewed flag to the server before tracking the action with empty properties; each
     * final answer in the listeners goes through here.
     */
    public static void report(String action) {
        updateReviewFlag();
        Properties properties = new Properties();
        TrackingProvider.track(action, properties);
    }

    /**
     * Posts reviewed=true as a string to the user profile provider and returns before the reply
     * arrives. On a successful reply with a result, it refreshes the stored user info and saves
     * the server's reviewed value as the local flag that displayReviewModule reads. Errors and
     * failures are only logged.
     */
    private static void updateReviewFlag() {
        try {
            // update reviewed flag to server
            Map<String, String> params = new HashMap<>();
            params.put("reviewed", "true");  // convert boolean value to String
            UserProfileProvider provider = new UserProfileProvider();
            provider.postUser(params, new Callback<UserResponse>() {
                @Override
                public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                    if (response.isSuccessful()) {
                        UserResponse.Result result;
                        try {
                            result = response.body().result;
                            if (result != null) {
                                UserResponse.Result.User user = result.user;
                                Log.d(TAG, "[POST] user profile, update reviewed flag");
                                Log.d(TAG, "id=" + user.id + ", name=" + user.name);
                                // save user info for app
                                UserAccount.getInstance().saveUserInfo(user.id, result.user.name,
                                        result.user.image, user.rank, result.user.handleName,
                                        result.user.handleImage, user.bannedBoards, user.moderatingBoards);
                                // The local flag follows the server's value, so a false reply
                                // clears it rather than setting it.
                                boolean toDisplay = user.reviewed;
                                ReviewModuleUtils.saveReviewedFlag(toDisplay);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, e.getMessage());
                        }
                    } else {
                        if (response != null && response.errorBody() != null) {
                            Log.d(TAG, response.errorBody().toString());
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserResponse> call, Throwable t) {
                    // String.valueOf turns a null message into the text null, so the log call
                    // still gets a string.
                    Log.d(TAG, String.valueOf(t.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles Yes for all three steps by reading reviewState. On the opening question it switches
     * the dialog to the rate question. On the rate question it saves the REVIEW choice, reports,
     * dismisses and opens the store. On the feedback question it saves the FEEDBACK choice,
     * reports, dismisses and starts feedback.
     */
    private static class reviewYesButtonListener implements View.OnClickListener {
        /**
         * Animations are loaded from the application context each time a listener is constructed.
         */
        private final Animation fadeIn = AnimationUtils.loadAnimation(EumakhApplication.getContext(), R.anim.fade_in);
        private final Animation fadeOut = AnimationUtils.loadAnimation(EumakhApplication.getContext(), R.anim.fade_in);

        private Context context;
        private Dialog dialog;
        private TextView reviewTitle;
        private ImageView reviewStarsIcon;
        private TextView btnYes;
        private TextView btnNo;


        public reviewYesButtonListener(Context context, Dialog dialog, View dialogContent) {
            this.dialog = dialog;
            this.context = context;
            // Views are looked up once from the shared content view; the stars icon is
            // null-checked wherever it is used.
            reviewStarsIcon = dialogContent.findViewById(R.id.ic_review_stars);
            reviewTitle = dialogContent.findViewById(R.id.review_title);
            btnYes = dialogContent.findViewById(R.id.btnYes);
            btnNo = dialogContent.findViewById(R.id.btnNo);
        }

        @Override
        public void onClick(View v) {
            // Without a title view, every click does nothing.
            if (reviewTitle != null) {
                if (reviewState == REVIEW_STATE_RATE) {
                    ReviewModuleUtils.saveReviewFlowChoice(ReviewModuleUtils.REVIEW_FLOW_DIALOG_CHOICE_REVIEW);
                    // report
                    ReviewModuleUtils.report("Clicked Review Flow Dialog Rate Button");
                    // The dialog is dismissed before the store opens; it is not cancelable, so it
                    // would otherwise stay open.
                    dialog.dismiss();
                    ReviewModuleUtils.goToPlayStore(context);
                } else if (reviewState == REVIEW_STATE_FEEDBACK) {
                    ReviewModuleUtils.saveReviewFlowChoice(ReviewModuleUtils.REVIEW_FLOW_DIALOG_CHOICE_FEEDBACK);
                    // report
                    ReviewModuleUtils.report("Clicked Review Flow Dialog Feedback Button");
                    dialog.dismiss();
                    ReviewModuleUtils.sendFeedback(context);
                } else {
                    String string = context.getString(R.string.review_app);
                    reviewTitle.startAnimation(fadeOut);
                    reviewTitle.setText(context.getString(R.string.ask_for_rate));
                    btnYes.setText(string);
                    btnNo.setText(context.getString(R.string.no_review));
                    if (reviewStarsIcon != null) {
                        reviewStarsIcon.setVisibility(View.VISIBLE);
                    }
                    reviewTitle.startAnimation(fadeIn);
                    // Set after the texts change, so the next Yes click takes the rate branch and
                    // the next No click moves to the feedback question.
                    reviewState = REVIEW_STATE_RATE;
                }
            }
        }
    }

    /**
     * Handles No: on the feedback question it saves the ALL_NO choice, reports and dismisses. From
     * the opening or rate question it switches to the feedback question instead. So No then No
     * ends the flow, while Yes then No leads to the feedback question rather than closing.
     */
    private static class reviewNoButtonListener implements View.OnClickListener {
        private final Animation fadeIn = AnimationUtils.loadAnimation(EumakhApplication.getContext(), R.anim.fade_in);
        private final Animation fadeOut = AnimationUtils.loadAnimation(EumakhApplication.getContext(), R.anim.fade_in);

        private Context context;
        private Dialog dialog;
        private TextView reviewTitle;
        private ImageView reviewStarsIcon;
        private TextView btnYes;
        private TextView btnNo;

        public reviewNoButtonListener(Context context, Dialog dialog, View dialogContent) {
            this.dialog = dialog;
            this.context = context;
            reviewStarsIcon = dialogContent.findViewById(R.id.ic_review_stars);
            reviewTitle = dialogContent.findViewById(R.id.review_title);
            btnYes = dialogContent.findViewById(R.id.btnYes);
            btnNo = dialogContent.findViewById(R.id.btnNo);
        }

        @Override
        public void onClick(View v) {
            if (reviewTitle != null) {
                if (reviewState == REVIEW_STATE_FEEDBACK) {
                    // never button
                    ReviewModuleUtils.saveReviewFlowChoice(ReviewModuleUtils.REVIEW_FLOW_DIALOG_CHOICE_ALL_NO);
                    // report
                    ReviewModuleUtils.report("Clicked Review Flow Dialog Never Button");
                    // Only a dismiss follows here; no store or feedback screen opens after a final
                    // No.
                    dialog.dismiss();

                } else {
                    // feedback button
                    reviewTitle.startAnimation(fadeOut);
                    reviewTitle.setText(context.getString(R.string.ask_for_feedback));
                    btnYes.setText(context.getString(R.string.feedback_app));
                    btnNo.setText(context.getString(R.string.no_feedback));
                    if (reviewStarsIcon != null) {
                        reviewStarsIcon.setVisibility(View.GONE);
                    }
                    reviewTitle.startAnimation(fadeIn);
                    // From here a Yes takes the feedback branch and a No takes the never branch.
                    reviewState = REVIEW_STATE_FEEDBACK;
                }
            }
        }
    }

}
