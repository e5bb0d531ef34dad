/*
 * Keeps the signed-in user's profile in one lazily created shared instance. The constructor loads
 * every field from app shared preferences, and the update and save methods write a key back before
 * or after changing the matching field, so the in-memory copy and the stored copy stay aligned.
 * The static network helpers post or fetch the profile through UserProfileProvider and feed the
 * reply into saveUserInfo. Banned and moderating board lists live only in memory and are filled
 * from server replies or, in debug A/B variations, from the current channel's boards. It also
 * holds small UI helpers: the account picker, the permission dialog and the sign-in button text.
 */
package com.melmevel.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.FeedActivity;
import com.melmevel.activity.SignInActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Board;
import com.melmevel.model.UserResponse;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.google.android.gms.common.SignInButton;
import com.segment.analytics.Properties;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAccount {

	// constants for shared preferences
	public static final String PREF_KEY_USER_RANK = "user_rank";
	public static final String PREF_KEY_CHAT_USER_ID = "chat_user_id";
	public static final String PREF_KEY_CHAT_USER_NAME = "chat_user_name";
	public static final String PREF_KEY_CHAT_USER_AVATAR = "chat_user_avatar";
	public static final String PREF_KEY_SECRET_NAME = "secret_name";
	public static final String PREF_KEY_SECRET_AVATAR = "secret_avatar";
	public static final String PREF_KEY_USER_EMAIL = "user_email";
	public static final String PREF_KEY_USER_GENDER = "user_gender";
	public static final String PREF_KEY_USER_AGE_GROUP = "user_age_group";
	public static final String PREF_KEY_USER_CHANNEL_GROUP = "user_channel_group";
	public static final String PREF_KEY_SUGGEST_SUBSCRIBES = "suggest_subscribes";
	public static final String PREF_KEY_LAST_KNOWN_LNGLAT = "lnglat";
	public static final String PREF_KEY_RED_DOT_ON_DISCUSSION_TAB = "red_dot_on_discussion_tab";
	public static final String PREF_KEY_ANONYMOUS_ID = "anonymous_id";

	private static final String PREF_KEY_POSTED_TOPICS = "posted_topics";
	private static final String PREF_KEY_TOPIC_DRAFT_TITLE = "draft_topic_title";
	private static final String PREF_KEY_TOPIC_DRAFT_CONTENT = "draft_topic_content";
	private static final String PREF_KEY_TOPIC_DRAFT_BOARD = "draft_topic_board";
	public static final String PREF_KEY_IS_PREMIUM_ADS_FREE = "premium_ads_free";
	public static final String PREF_KEY_FEATURE_PLACE_ID = "featured_place_id";

	// constants for dialogs
    public static final int DIALOG_TYPE_GET_ACCOUNT = 10;

	private static final String TAG = "UserAccount";

	/**
	 * Profile fields mirror the preference keys above and start as null when a key was never
	 * written; userId and userName together decide whether the user counts as logged in.
	 */
	private String userId;
	private String userName;
	private String userAvatar;
	private String secretName;
	private String secretAvatar;
	private String userRank;
	private String userEmail;
	private String userGender;
	private String userAgeGroup;
	private String userChannelGroup;
	private String userSuggestSubscribes;
	private String lastKnownlatlng;
	private String redDotOnDiscussionTab;
	private String anonymousId;
	private boolean isPremiumAdsFree;
	private String featuredPlaceId;

	/**
	 * Board lists are never written to preferences, so after a restart they stay null until
	 * saveUserInfo or one of the debug overrides fills them.
	 */
	private List<Board> bannedBoards;
	private List<Board> moderatingBoards;

	/**
	 * Set only by setGoogleAccount from the account picker; no method shown here reads it back.
	 */
	private Account account;
	private AccountManager accountManager;

	/**
	 * Single shared instance; whichever getInstance overload runs first decides which context the
	 * preferences are read through.
	 */
	private static UserAccount instance;

	/**
	 * This should be a singleton class, private constructor
	 */
	@Deprecated
	private UserAccount() {
		// Delegates to the context constructor using the application context, so both paths load
		// the same fields.
		this(EumakhApplication.getContext());
	}

	private UserAccount(Context context) {
		// Any exception while reading preferences is printed and swallowed, leaving the remaining
		// fields at their defaults (null strings, false for premium), so checkUserLogin then
		// reports logged out.
		try {
			SharedPreferences pref = this.getUserPrefs(context);
			userId = pref.getString(PREF_KEY_CHAT_USER_ID, null);
			userName = pref.getString(PREF_KEY_CHAT_USER_NAME, null);
			userAvatar = pref.getString(PREF_KEY_CHAT_USER_AVATAR, null);
			userRank = pref.getString(PREF_KEY_USER_RANK, null);
			userEmail = pref.getString(PREF_KEY_USER_EMAIL, null);
			userGender = pref.getString(PREF_KEY_USER_GENDER, null);
			userAgeGroup = pref.getString(PREF_KEY_USER_AGE_GROUP, null);
			userChannelGroup = pref.getString(PREF_KEY_USER_CHANNEL_GROUP, null);
			userSuggestSubscribes = pref.getString(PREF_KEY_SUGGEST_SUBSCRIBES, null);
			secretName = pref.getString(PREF_KEY_SECRET_NAME, null);
			secretAvatar = pref.getString(PREF_KEY_SECRET_AVATAR, null);
			anonymousId = pref.getString(PREF_KEY_ANONYMOUS_ID, null);
			lastKnownlatlng = pref.getString(PREF_KEY_LAST_KNOWN_LNGLAT, null);
			redDotOnDiscussionTab = pref.getString(PREF_KEY_RED_DOT_ON_DISCUSSION_TAB, null);
			isPremiumAdsFree = pref.getBoolean(PREF_KEY_IS_PREMIUM_ADS_FREE, false);
			featuredPlaceId = pref.getString(PREF_KEY_FEATURE_PLACE_ID, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the created instance
	 */
	@Deprecated
	public static UserAccount getInstance() {
		// Creates the instance on the first call only; later calls return the same object and do
		// not reload preferences.
		if (instance == null) {
			instance = new UserAccount();
		}
		return instance;
	}

	/**
	 * @return the created instance
	 */
	public static UserAccount getInstance(Context context) {
		// The context is used only when the instance is first built; on later calls it is ignored.
		if (instance == null) {
			instance = new UserAccount(context);
		}
		return instance;
	}

	/**
	 * Check if the user has logged in
	 */
	public boolean checkUserLogin() {
		// Both the server id and the display name must be present; clearUserInfo nulls both, so a
		// cleared account always fails this check.
		return (userId != null && userName != null);
	}
	
	public boolean checkSecretSetting() {
		// True only after both secret name and secret avatar have been set, through saveUserInfo
		// or the two update methods.
		return (secretName != null && secretAvatar != null);
	}

	/**
	 * Get the shared preferences instance associated with the application
	 */
	@Deprecated
	private SharedPreferences getUserPrefs() {
		SharedPreferences spref = EumakhApplication.getAppSharedPreferences();
		return spref;
	}

	private SharedPreferences getUserPrefs(Context context) {
		SharedPreferences spref = EumakhApplication.getAppSharedPreferences(context);
		return spref;
	}

	/**
	 * Get the google mail account on the device
	 * 
	 * @param context
	 */
    public void getUserGoogleAccount(Context context) {
        // Lists every account of the Google type on the device; the email addresses shown to the
        // user are the account names.
        final Account availableAccounts[] = AccountManager.get(context).getAccountsByType("com.google");

        final CharSequence[] emailAddresses = new CharSequence[availableAccounts.length];

        for (int i = 0; i < availableAccounts.length; i++) {
            emailAddresses[i] = availableAccounts[i].name;
        }
        // With no Google account nothing is saved and no callback runs.
        if (emailAddresses.length == 0)
            return;
        // A single account is taken without asking; with two or more, a dialog that cannot be
        // cancelled lets the user choose, with the first entry preselected.
        if (emailAddresses.length == 1) {
            this.setGoogleAccount(availableAccounts[0]);
            gotUserEmailCallback((String) emailAddresses[0]);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.email_select));
            builder.setCancelable(false);
            builder.setSingleChoiceItems(emailAddresses, 0, null).setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    final int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // getCheckedItemPosition returns a negative value when nothing is checked, so
                    // the guard skips saving in that case instead of indexing out of range.
                    if (position >= 0) {
                        setGoogleAccount(availableAccounts[position]);
                        gotUserEmailCallback((String) emailAddresses[position]);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Persists the chosen email, then, if the feed screen exists, flags a section change and runs
     * its email-dependent tasks; when no feed instance exists only the email is stored.
     */
    private void gotUserEmailCallback(String email) {
        updateUserEmail(email);
        if (FeedActivity.getInstance() != null) {
            FeedActivity.getInstance().checkSectionChange = true;
            FeedActivity.getInstance().runUserEmailRelatedTasks();
        }
    }
	
	/**
	 * When logged out this opens the sign-in screen in sign-in-only mode, passing the referrer for
	 * tracking, and returns false so the caller can stop the action it was guarding.
	 */
	public boolean checkUserAccountValid(Context context, String signupReferrer) {
		if (!checkUserLogin()) {
			Intent intent = new Intent(context, SignInActivity.class);
			intent.putExtra("ARGS_SHOW_SIGN_IN_ONLY", true);
			intent.putExtra("EXTRA_SIGN_IN_REFERRER", signupReferrer);
			context.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Save the account which user selects
	 * 
	 * @param acnt
	 */
	public void setGoogleAccount(Account acnt) {
		account = acnt;
	}

	/**
	 * Builds one Board per name from the current channel language, non-pinned boards first and
	 * pinned boards after, each tagged with the current channel and language strings; the debug
	 * board overrides below use this list.
	 */
	public ArrayList<Board> getAllBoards() {
		ArrayList<Board> list = new ArrayList();

		//public, non pinned board
		List<String> boardList = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoards();
		for(String boardName: boardList) {
			Board board = new Board();
			board.boardId = boardName;
			board.channel = ChannelsDataHelper.getInstance().getCurrentChannel().toString();
			board.lang = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().toString();
			list.add(board);
		}

		List<String> pinnedBoards = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getPinnedBoards();
		for(String boardName: pinnedBoards) {
			Board board = new Board();
			board.boardId = boardName;
			board.channel = ChannelsDataHelper.getInstance().getCurrentChannel().toString();
			board.lang = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().toString();
			list.add(board);
		}

		return list;
	}

	public void resetBannedBoards() {
		bannedBoards = null;
	}

	/**
	 * Appends every board to the existing list without clearing it first, so calling it twice adds
	 * each board twice.
	 */
	public void setBannedBoards() {
		List<Board> list = getAllBoards();

		if(bannedBoards == null) {
			bannedBoards = new ArrayList<>();
		}

		bannedBoards.addAll(list);
	}

	/**
	 * Like setBannedBoards, this appends; getModeratingBoards resets the list first so its
	 * override does not pile up copies.
	 */
	public void setModeratingBoards() {
		List<Board> list = getAllBoards();

		if(moderatingBoards == null) {
			moderatingBoards = new ArrayList<>();
		}

		moderatingBoards.addAll(list);
	}

	public void resetModeratingBoards() {
		moderatingBoards = null;
	}

	/**
	 * Clear the user info from device
	 */
	public void clearUserInfo() {
		// Writes null for id, name, avatar and rank, which removes them from storage; secret name,
		// secret avatar, gender, age group and the other keys stay on disk.
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_CHAT_USER_ID, null);
		editor.putString(PREF_KEY_CHAT_USER_NAME, null);
		editor.putString(PREF_KEY_CHAT_USER_AVATAR, null);
		editor.putString(PREF_KEY_USER_RANK, null);
		editor.apply();
		// In memory the email is cleared as well, and both board lists are dropped, so the user is
		// logged out and has no board roles until the next save.
		userRank = null;
		userId = null;
		userName = null;
		userEmail = null;
		userAvatar = null;
		resetBannedBoards();
		resetModeratingBoards();
	}

	/**
	 * Save user info on device
	 * 
	 * @param userId
	 * @param userName
	 * @param userAvatar
	 */
	public void saveUserInfo(String userId, String userName, String userAvatar, String userRank, String secretName, String secretAvatar, List<Board>bannedBoards, List<Board>moderatingBoards) {
		// Id, name, avatar and rank are always overwritten, even with null, while secret name and
		// secret avatar are written only when non-null, so a reply without them keeps the previous
		// values.
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_CHAT_USER_ID, userId);
		editor.putString(PREF_KEY_CHAT_USER_NAME, userName);
		editor.putString(PREF_KEY_CHAT_USER_AVATAR, userAvatar);
		editor.putString(PREF_KEY_USER_RANK, userRank);
		if (secretName != null) {
			editor.putString(PREF_KEY_SECRET_NAME, secretName);
			this.secretName = secretName;
		}
		if (secretAvatar!= null) {
			editor.putString(PREF_KEY_SECRET_AVATAR, secretAvatar);
			this.secretAvatar = secretAvatar;
		}
		// apply writes asynchronously, and the fields are set right after without waiting, so
		// readers of this instance see the new values at once.
		editor.apply();
		this.userRank = userRank;
		this.userId = userId;
		this.userName = userName;
		this.userAvatar = userAvatar;
		// The board lists are kept by reference from the caller or server reply, not copied, and
		// are not persisted.
		this.bannedBoards = bannedBoards;
		this.moderatingBoards = moderatingBoards;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the userAvatar
	 */
	public String getUserAvatar() {
		return userAvatar;
	}

	/**
	 * @return the secretName
	 */
	public String getSecretName() {
		return secretName;
	}

	/**
	 * @return the secretAvatar
	 */
	public String getSecretAvatar () {
		return secretAvatar;
	}
	/**
	 * @return the userRank
	 */
	public String getUserRank() {
		return userRank;
	}

	/**
	 * @return the userEmail
	 */
	public String getUserEmail() {
		return userEmail;
	}

	/**
	 * @return the userGender
	 */
	public String getUserGender() {
		return userGender;
	}

	/**
	 * @return the userAgeGroup
	 */
	public String getUserAgeGroup() {
		return userAgeGroup;
	}

	/**
	 * @return the userChannelGroup
	 */
	public String getUserChannelGroup() {
		return userChannelGroup;
	}

	/**
	 * @return the userSuggestSubscribes
	 */
	public String getUserSuggestSubscribes() {
		return userSuggestSubscribes;
	}

	public String getLastKnownLngLat() {
		return lastKnownlatlng;
	}

	/**
	 * Returns true on the first call of each calendar day and false on later calls that day; for
	 * example, a stored value from the day before gives true and stores today's date, and a second
	 * call the same day then gives false.
	 */
	public boolean getRedDotOnDiscussionTab(){
		// The date pattern has no time part, so the comparison is per day in the device's default
		// time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = format.format(new Date());

		if(redDotOnDiscussionTab == null || ! strDate.equals(redDotOnDiscussionTab)){
			redDotOnDiscussionTab = strDate;
			SharedPreferences pref = this.getUserPrefs();
			Editor editor = pref.edit();
			editor.putString(PREF_KEY_RED_DOT_ON_DISCUSSION_TAB, strDate);
			editor.apply();
			return true;
		}else {
			return false;
		}
	}

	/**
	 * @return the moderatorBoards
	 */
	public List<Board> getModeratingBoards() {
		// In debug builds with A/B variation "1c", the moderating list is rebuilt from all current
		// boards and the banned list is cleared, so a tester can act as moderator on every board;
		// in any other case the stored list is returned, which may be null.
		String variation = ABTestUtils.getVariation(R.string.test_user_rank_key, R.array.test_user_rank_vars);
		if ((ABTestUtils.isDebug( EumakhApplication.getContext())) && variation.equals("1c")) {
			this.resetBannedBoards();
			this.resetModeratingBoards();
			this.setModeratingBoards();
		}
		return moderatingBoards;
	}

	/**
	 * @return the banned boards
	 */
	public List<Board> getBannedBoards() {
		// In debug builds with variation "1e", every current board is appended to the banned list
		// and moderating rights are dropped; since setBannedBoards appends, each call in that mode
		// adds another copy of the boards.
		String variation = ABTestUtils.getVariation(R.string.test_user_rank_key, R.array.test_user_rank_vars);
		if ((ABTestUtils.isDebug( EumakhApplication.getContext())) && variation.equals("1e")) {
			this.setBannedBoards();
			this.resetModeratingBoards();
		}
		return bannedBoards;
	}

	public String getAnonymousId() {
		// Loads the id lazily: memory first, then preferences, and only if both are missing a
		// random UUID is made and stored.
		if (anonymousId == null) {
			SharedPreferences setting = this.getUserPrefs();
			anonymousId = setting.getString(PREF_KEY_ANONYMOUS_ID, null);
			if (anonymousId == null) {
				anonymousId = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = setting.edit();
				editor.putString(PREF_KEY_ANONYMOUS_ID, anonymousId);
				// commit writes synchronously, so the new id is on disk before it is returned and
				// a later instance reads the same value.
				editor.commit();
			}
		}
		return anonymousId;
	}

    /**
     * Reads "userSignupDate" from the "com.melmevel_preferences" file, not from the file behind
     * getUserPrefs(). Returns null when the key is absent.
     */
    public static String getUserSignupDate() {
        SharedPreferences pSharedPref = EumakhApplication.getContext().getSharedPreferences("com.melmevel_preferences", Context.MODE_PRIVATE);
        String userSignupDate = pSharedPref.getString("userSignupDate", null);
        return userSignupDate;
    }

	/**
	 * Update user chat secret name
	 * 
	 * @param secretName
	 *            - secret name
	 * @return true if profile is updated successfully
	 */
	public boolean updateSecretName(String secretName) {
		// Each update method uses commit and changes the field only when the write succeeded, so a
		// failed write leaves memory and storage holding the same old value and the caller gets
		// false.
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_SECRET_NAME, secretName);
		boolean success = editor.commit();
		if (success) {
			this.secretName = secretName;
		}
		return success;
	}

	/**
	 * Update user chat secret Avatar
	 *
	 * @param secretAvatarUrl
	 *            - secret avatar url
	 * @return true if profile is updated successfully
	 */
	public boolean updateSecretAvatar(String secretAvatarUrl) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_SECRET_AVATAR, secretAvatarUrl);
		boolean success = editor.commit();
		if (success) {
			this.secretAvatar = secretAvatarUrl;
		}
		return success;
	}

	/**
	 * Update user chat name
	 */
	public boolean updateUserName(String name) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_CHAT_USER_NAME, name);
		boolean success = editor.commit();
		if (success) {
			this.userName = name;
		}
		return success;
	}

	/**
	 * Update user chat avatar
	 */
	public boolean updateUserAvatar(String url) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_CHAT_USER_AVATAR, url);
		boolean success = editor.commit();
		if (success) {
			this.userAvatar = url;
		}
		return success;
	}

	/**
	 * Update user email
	 */
	public boolean updateUserEmail(String email) {
		// Called from the account picker; the email is what lets restoreUserPreferences create a
		// server profile for a user who has no id yet.
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_USER_EMAIL, email);
		boolean success = editor.commit();
		if (success) {
			this.userEmail = email;
		}
		return success;
	}

	/**
	 * Update user gender
	 */
	public boolean updateUserGender(String gender) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_USER_GENDER, gender);
		boolean success = editor.commit();
		if (success) {
			this.userGender = gender;
		}
		return success;
	}

	/**
	 * Update user age group
	 */
	public boolean updateUserAgeGroup(String age_group) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_USER_AGE_GROUP, age_group);
		boolean success = editor.commit();
		if (success) {
			this.userAgeGroup = age_group;
		}
		return success;
	}

	/**
	 * Update user channel group
	 */
	public boolean updateUserChannelGroup(String channel_group) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_USER_CHANNEL_GROUP, channel_group);
		boolean success = editor.commit();
		if (success) {
			this.userChannelGroup = channel_group;
		}
		return success;
	}
	
	/**
	 * Falls back to the literal "default" when no channel group was saved.
	 */
	public String getDefaultSections() {
		String pref = getUserChannelGroup();
		if (pref == null)
			pref = "default";
		return pref;
	}

	/**
	 * Update user rank
	 */
	public boolean updateUserRank(String rank) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_USER_RANK, rank);
		boolean success = editor.commit();
		if (success) {
			this.userRank = rank;
		}
		return success;
	}

	/**
	 * Update user suggested subcribes
	 */
	public boolean updateUserSuggestSubscribes(String suggestSubscribes) {
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_SUGGEST_SUBSCRIBES, suggestSubscribes);
		boolean success = editor.commit();
		if (success) {
			this.userSuggestSubscribes = suggestSubscribes;
		}
		return success;
	}

	/**
	 * Update user location
	 */
	public boolean updateLastKnownLngLat(String latlng) {
		// A null location is rejected before touching storage, so the last known value survives a
		// failed lookup.
		if (latlng == null) {
			return false;
		}
		SharedPreferences pref = this.getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_LAST_KNOWN_LNGLAT, latlng);
		boolean success = editor.commit();
		if (success) {
			this.lastKnownlatlng = latlng;
		}
		return success;
	}

	/**
	 * parse location to find matching country code
	 *
	 * @param location
	 * @return countryCode
	 */
	public static String getCountryCodeFromLocation(String location) {
		// Matches by country display name in the device's default language, using a substring
		// test. The longest country name that appears in the text wins. With an English locale,
		// "Kuala Lumpur, Malaysia" gives "MY".
		if (location == null || location.length() == 0) {
			return null;
		}
		// get all iso country codes
		String[] countries = Locale.getISOCountries();
		// compare with country's name
		String match = null;
		int matchLength = 0;
		for (String code : countries) {
			// A locale made with an empty language and only a country code gives that country's
			// name in the device's default language.
			Locale locale = new Locale("", code);
			String country = locale.getDisplayCountry();
			// Keeping only strictly longer matches stops a short name inside a longer one from
			// winning; in English, "Port Moresby, Papua New Guinea" contains both "Guinea" and
			// "Papua New Guinea", and the longer name yields "PG".
			if (location.contains(country) && country.length() > matchLength) {
				match = code;
				matchLength = country.length();
			}
		}
		return match;
	}

	public static void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
		// The text size is read in pixels from a dimension resource and applied with the pixel
		// unit, so the size is not scaled a second time.
		Context context = EumakhApplication.getContext();
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(buttonText);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimensionPixelSize(R.dimen.sign_in_bt_text_size));
				// breaking after finding TextView;
				break;
			}
		}
	}

	/**
	 * Runs on the thread pool and does two independent steps: first, a user who has an email but
	 * no id is posted to the server to obtain a profile; second, a user with an id has the
	 * notification categories for the current channel fetched and applied.
	 */
	public static void restoreUserPreferences() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					final UserProfileProvider userProvider = new UserProfileProvider();

					String userId = getInstance().getUserId();
					String userEmail = getInstance().getUserEmail();
					// Step 1 runs only for the case of an email with no id, which is the state
					// left after picking an account but before any successful sign-in.
					if (userId == null && userEmail != null) {
						userProvider.postUser(null, true, new Callback<UserResponse>() {
							@Override
							public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
								if (response.isSuccessful()) {
									try {
										if (response.body() == null || response.body().result == null) {
											return;
										}

										UserResponse.Result result = response.body().result;
										if (result != null) {
											UserResponse.Result.User userData = result.user;
											Log.d(TAG, "[POST] user profile, update country and language");
											Log.d(TAG, "id=" + userData.id + ", name=" + userData.name);
											// Name, image, rank, secret fields and board roles all
											// come from the server reply here, unlike postUser,
											// which keeps the caller's name and avatar.
											getInstance().saveUserInfo(userData.id, result.user.name, result.user.image, userData.rank, result.user.handleName, result.user.handleImage, userData.bannedBoards, userData.moderatingBoards);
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
								Log.d(TAG, String.valueOf(t.getMessage()));
							}
						});
					}

					// 2. try to retrieve user breaking news categories from server
					userId = getInstance().getUserId();
					if (userId != null) {
						userProvider.getUser(userId, new Callback<UserResponse>() {
							@Override
							public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
								if (response.isSuccessful()) {
									try {
										if (response.body() == null || response.body().result == null) {
											return;
										}

										UserResponse.Result result = response.body().result;
										if (result != null) {
											Log.d(TAG, "[GET] user profile, breaking news categories");
											List<UserResponse.Result.Preference> prefList = result.user.preferences;
											// Preferences are matched by comparing each entry's
											// channel with the app channel name in lower case.
											String channelName = SettingsUtils.getInstance().getPrefAppChannel().toLowerCase();
											if (prefList != null) {
												for (UserResponse.Result.Preference p : prefList) {
													// Every entry whose channel matches is applied in
													// turn, so if several match, the last one's
													// categories remain.
													if (p.channel.equals(channelName)) {
														SettingsUtils.getInstance().setBreakingNewsSections(p.notificationCategories);
													}
												}
											}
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
								Log.d(TAG, String.valueOf(t.getMessage()));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		ThreadPoolManager.startTask(r);
	}

	/**
	 * Posts the given options asynchronously and saves the returned profile; the referrer appears
	 * only in the log line. A null options map is passed through to the provider unchanged.
	 */
	public static void updateUserProfile(@Nullable Map<String, String> options, final String referrer) {
		try {
			final UserProfileProvider provider = new UserProfileProvider();
			provider.postUser(options, new Callback<UserResponse>() {
				@Override
				public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
					if (response.isSuccessful()) {
						try {
							// A null body makes this line throw, and the surrounding catch logs it
							// instead of saving.
							UserResponse.Result result = response.body().result;
							if (result != null) {
								UserResponse.Result.User user = result.user;
								Log.d(TAG, "[POST] user profile, update " + referrer);
								Log.d(TAG, "id=" + user.id + ", name=" + user.name);
								getInstance().saveUserInfo(user.id, result.user.name, result.user.image, user.rank, result.user.handleName, result.user.handleImage, user.bannedBoards, user.moderatingBoards);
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
					if (t != null && t.getMessage() != null) {
						Log.d(TAG, t.getMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs in from a Google or Facebook login: the id goes under google_id when the account type
	 * is "google" and under fb_id for anything else, and a null gender is sent as an empty string.
	 */
	public static void postUserSync(final String uId, final String uName, final String uAvatar, final String gender, final String accountType, final String singupReferrer) {
		try {

			Map<String, String> options = new HashMap<>();
			if ("google".equals(accountType))
				options.put("google_id", uId);
			else
				options.put("fb_id", uId);
			options.put("name", uName);
			options.put("image_url", uAvatar);
			options.put("gender", (gender == null) ? "" : gender);

			//let's update ui first
			getInstance().updateUserName(uName);
			getInstance().updateUserAvatar(uAvatar);

			final UserProfileProvider provider = new UserProfileProvider();
			// This provider overload returns the Response directly instead of using a callback, so
			// the call waits for the reply here and the method should run off the main thread.
			Response<UserResponse> response = provider.postUser(options, true);

			if (response.isSuccessful()) {
				UserResponse.Result result = response.body().result;
				if (result != null) {
					UserResponse.Result.User user = result.user;

					Log.d(TAG, "[POST] user profile, update account");
					Log.d(TAG, "id=" + user.id + ", name=" + user.name);
					// Only a non-empty server id counts as a successful sign-in; then the profile
					// is saved with the caller's name and avatar, not the server's, and a "Signed
					// In" event is tracked with account type and referrer.
					if (user.id != null && user.id.length() > 0) {
						getInstance().saveUserInfo(user.id, uName, uAvatar, user.rank, user.handleName, user.handleImage, user.bannedBoards, user.moderatingBoards);
						Properties properties = new Properties();
						properties.put("accountType", accountType);
						properties.put("referrer", singupReferrer);
						TrackingProvider.track("Signed In", properties);
					}
				}
			} else {
				if (response != null && response.errorBody() != null) {
					Log.d(TAG, response.errorBody().toString());
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * Same request and handling as postUserSync, except that the reply arrives through a callback,
	 * so this method returns before the profile is saved.
	 */
	public static void postUser(final String uId, final String uName, final String uAvatar, final String gender, final String accountType, final String singupReferrer) throws IOException, JSONException {

		try {

			Map<String, String> options = new HashMap<>();
			if ("google".equals(accountType))
				options.put("google_id", uId);
			else
				options.put("fb_id", uId);
			options.put("name", uName);
			options.put("image_url", uAvatar);
			options.put("gender", (gender == null) ? "" : gender);

			//let's update ui first
			getInstance().updateUserName(uName);
			getInstance().updateUserAvatar(uAvatar);

			final UserProfileProvider provider = new UserProfileProvider();
			provider.postUser(options, new Callback<UserResponse>() {
				@Override
				public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
					if (response.isSuccessful()) {
						try {
							UserResponse.Result result = response.body().result;
							if (result != null) {
								UserResponse.Result.User user = result.user;

								Log.d(TAG, "[POST] user profile, update account");
								Log.d(TAG, "id=" + user.id + ", name=" + user.name);
								if (user.id != null && user.id.length() > 0) {
									getInstance().saveUserInfo(user.id, uName, uAvatar, user.rank, user.handleName, user.handleImage, user.bannedBoards, user.moderatingBoards);
									Properties properties = new Properties();
									properties.put("accountType", accountType);
									properties.put("referrer", singupReferrer);
									TrackingProvider.track("Signed In", properties);
								}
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
					Log.d(TAG, String.valueOf(t.getMessage()));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The posted-topic flag is read straight from preferences on each call instead of from a
	 * cached field.
	 */
	public boolean hasPostedTopic() {
		SharedPreferences pref = getUserPrefs();
		return pref.getBoolean(PREF_KEY_POSTED_TOPICS, false);
	}

	public void setPostedTopic(boolean hasPosted) {
		SharedPreferences pref = getUserPrefs();
		Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_POSTED_TOPICS, hasPosted);
		editor.apply();
	}

	/**
	 * Draft getters return an empty string when nothing is stored, and clearDraftTopic writes
	 * empty strings, so callers can test for an empty value in either case.
	 */
	public String getDraftTopicTitle() {
		SharedPreferences pref = getUserPrefs();
		return pref.getString(PREF_KEY_TOPIC_DRAFT_TITLE, "");
	}

	public String getDraftTopicBoard() {
		SharedPreferences pref = getUserPrefs();
		return pref.getString(PREF_KEY_TOPIC_DRAFT_BOARD, "");
	}

	public String getDraftTopicContent() {
		SharedPreferences pref = getUserPrefs();
		return pref.getString(PREF_KEY_TOPIC_DRAFT_CONTENT, "");
	}

	public void clearDraftTopic() {
		SharedPreferences pref = getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_TOPIC_DRAFT_TITLE, "");
		editor.putString(PREF_KEY_TOPIC_DRAFT_CONTENT, "");
		editor.putString(PREF_KEY_TOPIC_DRAFT_BOARD, "");
		editor.apply();
	}

	/**
	 * All three draft parts are written in one apply, so they are stored together.
	 */
	public void saveDraftTopic(String board, String title, String content) {
		SharedPreferences pref = getUserPrefs();
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_TOPIC_DRAFT_TITLE, title);
		editor.putString(PREF_KEY_TOPIC_DRAFT_CONTENT, content);
		editor.putString(PREF_KEY_TOPIC_DRAFT_BOARD, board);
		editor.apply();
	}

	/**
	 * Callback for the positive button of showPermissionDialog; it runs after the dialog is
	 * dismissed.
	 */
	public interface PermissionListener {
		void onPermissionClicked();
	}

	public void showPermissionDialog(Context context, int type, final PermissionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view =  View.inflate(context, R.layout.permission_dialog, null);
		final ImageView close = (ImageView) view.findViewById(R.id.ivClose);
		TextView btnGetPermission = (TextView) view.findViewById(R.id.btnGetPermission);
		TextView btnLater = (TextView) view.findViewById(R.id.btnLater);
		TextView permissionTitle = (TextView) view.findViewById(R.id.permission_title);
		TextView permissionDesc = (TextView) view.findViewById(R.id.permission_desc);

		// Only DIALOG_TYPE_GET_ACCOUNT sets a title and description; any other type leaves
		// whatever text the layout defines.
		switch (type) {
			case DIALOG_TYPE_GET_ACCOUNT:
				permissionTitle.setText(context.getString(R.string.permission_get_account_title));
				permissionDesc.setText(context.getString(R.string.permission_get_account_desc));
				break;
			default:
		}

		builder.setView(view);
		// show builds and displays the dialog, and the returned instance is what each button
		// listener dismisses.
		final AlertDialog alertDialog = builder.show();

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The dialog is dismissed before the listener runs, and a null listener just closes the
		// dialog.
		btnGetPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				if (listener != null) {
					listener.onPermissionClicked();
				}
			}
		});
	}

	/**
	 * The field changes at once while apply writes in the background, so isPremiumUser reflects
	 * the new value immediately.
	 */
	public void updatePremiumAdsFree(boolean premiumAdsFree) {
		isPremiumAdsFree = premiumAdsFree;

		SharedPreferences pref = EumakhApplication.getAppSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_IS_PREMIUM_ADS_FREE, premiumAdsFree);
		editor.apply();
	}

	public boolean isPremiumUser() {
		return isPremiumAdsFree;
	}

	/**
	 * Stores through the context-based preferences accessor, the same one the constructor uses to
	 * load this key.
	 */
	public void setFeaturedPlaceId(Context context, String featuredPlaceId) {
		this.featuredPlaceId = featuredPlaceId;
		SharedPreferences pref = this.getUserPrefs(context);
		Editor editor = pref.edit();
		editor.putString(PREF_KEY_FEATURE_PLACE_ID, featuredPlaceId);
		editor.apply();
	}

	public String getFeaturedPlaceId() {
		return featuredPlaceId;
	}
}
