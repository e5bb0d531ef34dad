/*
 * Opens in-app feedback and contact screens through the UserVoice SDK, or an email composer, and
 * records the event in analytics. Both UserVoice paths read the account from UserAccount, build a
 * Config from the host string, identify the user, call UserVoice.init and only then launch a
 * screen and track it.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melmevel.api.TrackingProvider;
import com.melmevel.news.malaysia.R;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class FeedbackAndContactsUtils {

	//from where to send the feedback
	public static final int FROM_SETTINGS = 0;
	/**
	 * Callers pass one of these as "from"; sendContactUs tracks only FROM_SETTINGS separately, and
	 * other values skip the UserVoice event.
	 */
	public static final int FROM_REVIEW_DIALOG = 1;

	public static void sendFeedback(final Context context, int from) {
		try{
			String id = UserAccount.getInstance().getUserId();
			String name = UserAccount.getInstance().getUserName();
			String email = UserAccount.getInstance().getUserEmail();

			String host = context.getResources().getString(R.string.user_voice_host);

			Config config = new Config(host);

			// A signed-in id identifies the user with the account's name and email; otherwise the
			// Config's own guid, name and email are passed back to it.
			if (id != null){
				config.identifyUser(id, name, email);
			} else {
				config.identifyUser(config.getGuid(), config.getName(), config.getEmail());
			}
			UserVoice.init(config, context);
			UserVoice.launchForum(context);

			switch(from) {
				case FROM_SETTINGS:
					UserVoice.track("Give Feedback from Settings");
					break;
				case FROM_REVIEW_DIALOG:
					UserVoice.track("Give Feedback from Review");
					break;
				default:
					break;
			}

			TrackingProvider.track("Give Feedback");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no try/catch, so exceptions from the account, resources or UserVoice reach the caller.
	 */
	public static void sendContactUs(final Context context, int from) {
		String id = UserAccount.getInstance().getUserId();
		String name = UserAccount.getInstance().getUserName();
		String email = UserAccount.getInstance().getUserEmail();

		String host = context.getResources().getString(R.string.user_voice_host);

		Config config = new Config(host);

		if (id != null){
			config.identifyUser(id, name, email);
		} else {
			config.identifyUser("", "", email);
		}
		UserVoice.init(config, context);
		UserVoice.launchContactUs(context);

		switch(from) {
			case FROM_SETTINGS:
				UserVoice.track("Contact Us from Settings");
				break;
			default:
				break;
		}

		TrackingProvider.track("Contact Us");
	}

	public static void sendEmail(final Context context) {
		String contact = context.getResources().getString(R.string.feedback_contact);
		String subject = String.format(context.getResources().getString(R.string.feedback_subject),
				context.getString(R.string.app_name));
		//send the feedback through Email
		Intent i = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a bare mailto: URI offers only email apps; the recipient goes in
		// EXTRA_EMAIL as an array.
		i.setData(Uri.parse("mailto:"));
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { contact });
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(i,
				context.getResources().getString(R.string.feedback_chooser_title)));
	}
}
