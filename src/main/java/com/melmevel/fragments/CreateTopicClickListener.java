/*
 * Handles taps on the create-topic button. Signed-in users with a rank above beginner go on to
 * topic creation. Beginners and users with no rank see a dialog, and signed-out users are sent to
 * sign in.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melmevel.activity.CreateTopicActivity;
import com.melmevel.activity.SignInActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.UserRank;
import com.melmevel.utils.UserAccount;

class CreateTopicClickListener implements View.OnClickListener {
    private final DiscussionHomeFragment discussionHomeFragment;

    CreateTopicClickListener(DiscussionHomeFragment discussionHomeFragment) {
        this.discussionHomeFragment = discussionHomeFragment;
    }

    @Override
    public void onClick(View view) {
        // Tracked before any check, so every tap is counted, including those that end in the
        // dialog or the sign-in screen.
        TrackingProvider.track("Clicked Create Topic");
        boolean isSignIn = UserAccount.getInstance().checkUserLogin();
        if (isSignIn) {
            // Calling equals on the BEGINNER value keeps a null rank from throwing; the second
            // test then sends null to the dialog too.
            if (UserRank.BEGINNER.getValue().equals(UserAccount.getInstance().getUserRank())
                    || UserAccount.getInstance().getUserRank() == null) {
                discussionHomeFragment.showUnableToCreateTopicDialog();
            } else {
                Intent intent = new Intent(discussionHomeFragment.getContext(), CreateTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("referrer", discussionHomeFragment.referrer);
                intent.putExtras(bundle);
                // The result comes back to the fragment's onActivityResult under request code
                // 3982, so that handler must test for the same value.
                discussionHomeFragment.startActivityForResult(intent, 3982);
            }
        } else {
            // Started with startActivity on the host activity, so no result returns to this
            // fragment after sign-in.
            Intent intent = new Intent(discussionHomeFragment.getActivity(), SignInActivity.class);
            intent.putExtra("ARGS_SHOW_SIGN_IN_ONLY", true);
            intent.putExtra("EXTRA_SIGN_IN_REFERRER", "create topic");

            discussionHomeFragment.getActivity().startActivity(intent);
        }
    }
}
