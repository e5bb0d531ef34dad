/*
 * Shows a one-time "invite friends" prompt and remembers the answer. displayInviteModule is true
 * only while no choice is stored under the invite key; either button stores one through
 * saveInviteDialogChoice, hiding the prompt afterwards. The Invite button also starts the invite
 * flow in InviteFriendUtils, and showing the dialog and each press are sent to TrackingProvider.
 */
package com.melmevel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

public class InviteFriendModuleUtils {
    private static final String TAG = "InviteFriendModuleUtils";
    private static final String PREF_KEY_INVITE_CHOICE = "invite_dialog_choice";

    public static final int INVITE_DIALOG_CHOICE_INVITE = 0;
    public static final int INVITE_DIALOG_CHOICE_LATER = 1;

    public static boolean displayInviteModule() {
        // -1 is the default for a missing key; any stored value, Later included, hides the module.
        int value = EumakhApplication.getAppSharedPreferences().getInt(PREF_KEY_INVITE_CHOICE, -1);
        if (value == -1) {
            // allow invite friends module to appear
            return true;
        }
        return false;
    }

    public static void showFlowDialog(final Context context) {
        // Reuses the review dialog's theme and layout, replacing its title and button labels with
        // invite texts.
        final Dialog dialog = new Dialog(context, R.style.ReviewDialogTheme);
        View mLayout = View.inflate(context, R.layout.review_app_layout, null);
        TextView reviewTitle = (TextView) mLayout.findViewById(R.id.review_title);
        reviewTitle.setText(context.getString(R.string.ask_for_invite));
        TextView btnYes = (TextView) mLayout.findViewById(R.id.btnYes);
        TextView btnNo = (TextView) mLayout.findViewById(R.id.btnNo);

        btnYes.setText(context.getString(R.string.dialog_invite));
        btnNo.setText(context.getString(R.string.dialog_later));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInviteDialogChoice(INVITE_DIALOG_CHOICE_LATER);
                dialog.dismiss();
                report("Clicked Invite Friends Dialog Later Button");
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SharedApp returns at once and works on its own thread, so the choice is saved
                // and the dialog dismissed without waiting for the link.
                inviteFriends(context);
                saveInviteDialogChoice(INVITE_DIALOG_CHOICE_INVITE);
                dialog.dismiss();
                report("Clicked Invite Friends Dialog Invite Button");
            }
        });
        dialog.setContentView(mLayout);
        // Back presses and outside taps cannot close it; only the two buttons dismiss it, and each
        // stores a choice.
        dialog.setCancelable(false);
        dialog.show();

        Properties prop = new Properties();
        TrackingProvider.track("View Invite Friends Dialog", prop);
    }

    private static void inviteFriends(Context context) {
        InviteFriendUtils.SharedApp("invite after reviewed", InviteFriendUtils.INVITE_TYPE_BY_EMAIL,
                null, ExtraFeedTypeEnum.APP_SHARE.getString());
    }

    public static void saveInviteDialogChoice(int value) {
        final SharedPreferences prefs = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_KEY_INVITE_CHOICE, value);
        // commit writes synchronously, so the choice is persisted before the dialog closes.
        editor.commit();
    }

    private static void report(String value) {
        Properties properties = new Properties();
        TrackingProvider.track(value, properties);
    }

}
