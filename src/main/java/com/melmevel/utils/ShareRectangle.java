/*
 * Builds the share bar shown with a content item: a view with up to four share slots for installed
 * apps, an optional discussion button and a popularity count. setupShareRectangle inflates the
 * layout and stores the four slot layouts and icons in parallel arrays. It then has
 * setupRectangleDisplay walk a priority list from resources and fill slots in order through
 * setupRectangleItem, adding an email slot when fewer than four are taken. Each slot's click goes
 * through an mShareListener to share, which picks the target package and tracking referrer and
 * hands off to ShareUtils. The context field is set during setup and read again on click, so a bar
 * must be built before any slot is pressed.
 */
package com.melmevel.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.activity.CreateTopicActivity;
import com.melmevel.activity.DiscussionDetailActivity;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.model.UserRank;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance builds one bar, and its fields keep the views and context of the last setup call
 * for later clicks to use.
 */
public class ShareRectangle {

    private static final String TAG = "ShareRectangleUtils";

    /**
     * Written by both setup methods and read by share when a slot is clicked, so every click runs
     * against the context the bar was built with.
     */
    private Context context;
    private LinearLayout rectangleLayout;
    /**
     * Parallel with mShareOptionImages: index i of both arrays is the same slot, 0 to 3, in the
     * order set in setupShareRectangle.
     */
    private LinearLayout[] mShareOptionLayouts;
    private ImageView[] mShareOptionImages;
    private TextView mShareCount;

    /**
     * Builds a fresh instance per call and returns only its view; the instance stays reachable
     * through the click listeners it registers, which need its context field.
     */
    public static View newInstance(Context context, Fragment fragment, final Object item, boolean isNotification) {
        ShareRectangle shareRectangle = new ShareRectangle();
        View shareRectangleView = shareRectangle.setupShareRectangle(context, fragment, item, null, isNotification);
        return shareRectangleView;
    }

    // The referrer and notification flag are ignored; the share rectangle is always shown.
    public View setupShareRectangle(Context context, Fragment fragment, final Object item, String referrer, boolean isNotification) {
        return setupShareRectangle(context, fragment, item, null);
    }

    /**
     * Builds the notification variant: a share button that opens the general share flow and a back
     * button that closes the host activity, with the back button pulsing in opacity.
     */
    private View setupBackToFeedRectangle(final Context context, final Fragment fragment, final Object item, String referrer) {
        this.context = context;

        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated with no parent, so the caller must add the returned view to a container itself.
        rectangleLayout = (LinearLayout) inflator.inflate(R.layout.content_view_rectangle_back, null);

        LinearLayout mShareLayout = (LinearLayout) rectangleLayout.findViewById(R.id.share_button_layout);

        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties trackingProperties = new Properties();
                trackingProperties.put("referrer", "content detail share button for notification");
                // Uses the general share entry point rather than a specific app, tagged with a
                // fixed referrer for tracking.
                ShareUtils.share(item, context, fragment, trackingProperties);
            }
        });

        LinearLayout mBackLayout = (LinearLayout) rectangleLayout.findViewById(R.id.back_button_layout);

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties trackingProperties = new Properties();
                trackingProperties.put("referrer", "content detail back button for notification");
                TrackingProvider.track("Back to Top Stories", trackingProperties);
                // Both the fragment and its activity can be null, for example once the fragment is
                // detached, so the back press then only records the tracking event.
                if(fragment!=null && fragment.getActivity() != null){
                    fragment.getActivity().finish();
                    // Called right after finish so the given enter and exit animations replace the
                    // default transition for closing this activity.
                    fragment.getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
                }
            }
        });

        // The alpha goes from 1 to 0.8 over 1500 ms and back over another 1500 ms, so one pulse
        // lasts 3 seconds.
        final ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(mBackLayout, "alpha", 1f, 0.8f);
        fadeOutAnimation.setDuration(1500);
        final ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(mBackLayout, "alpha", 0.8f, 1f);
        fadeInAnimation.setDuration(1500);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        // Orders the two fades so the fade-in starts only after the fade-out ends.
        mAnimationSet.play(fadeInAnimation).after(fadeOutAnimation);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting the set from its own end callback makes the pulse repeat; nothing in
                // this method stops it.
                mAnimationSet.start();
            }
        });

        mAnimationSet.start();

        return rectangleLayout;
    }

    /***
     * Returns the share rectangle of buttons.
     * @param context Activity context
     * @param item Object being shared
     * @return Rectangle of share buttons.
     */
    public View setupShareRectangle(final Context context, final Fragment fragment, final Object item, String referrer) {
        // Must be set before setupRectangleDisplay runs, because that method reads the share
        // priority list through this field.
        this.context = context;
        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated with no parent, so the caller is responsible for attaching the returned view.
        rectangleLayout = (LinearLayout) inflator.inflate(R.layout.content_view_rectangle_share, null);

        final LinearLayout mShareCountLayout = (LinearLayout) rectangleLayout.findViewById(R.id.share_count_layout);
        mShareCount = (TextView) rectangleLayout.findViewById(R.id.tvShareCount);
        final LinearLayout mShareLayout1 = (LinearLayout) rectangleLayout.findViewById(R.id.llShareOption1);
        final LinearLayout mShareLayout2 = (LinearLayout) rectangleLayout.findViewById(R.id.llShareOption2);
        final LinearLayout mShareLayout3 = (LinearLayout) rectangleLayout.findViewById(R.id.llShareOption3);
        final LinearLayout mShareLayout4 = (LinearLayout) rectangleLayout.findViewById(R.id.llShareOption4);
        final LinearLayout mCreateTopic = (LinearLayout) rectangleLayout.findViewById(R.id.llDiscussionBtn);
        final TextView mCreateTopicText = (TextView) rectangleLayout.findViewById(R.id.ivDiscussionBtn);

        // The discussion button is shown only when a rank is known, the rank is not the beginner
        // value and the item is a Feed; every other case hides it with GONE so it takes no space.
        if(UserAccount.getInstance().getUserRank() != null && !UserRank.BEGINNER.getValue().equals(UserAccount.getInstance().getUserRank())) {
            if(item instanceof Feed){
                mCreateTopic.setVisibility(View.VISIBLE);
                final Feed feed = (Feed) item;
                final String discussionId = feed.getDiscussionId();
                // A Feed that already has a discussion id gets a join button; one without gets a
                // create button.
                if(discussionId != null){ //join topic

                    mCreateTopicText.setText(context.getString(R.string.discussion_join_topic));
                    mCreateTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the existing discussion, passing the id and a fixed referrer
                            // through the extras bundle.
                            Intent intentJoinTopic = new Intent(context, DiscussionDetailActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("ARGS_REFERRER", "feed content");
                            bundle.putString("ARGS_DISCUSSION_ID", discussionId);
                            intentJoinTopic.putExtras(bundle);

                            context.startActivity(intentJoinTopic);
                        }
                    });

                } else { //create topic
                    mCreateTopicText.setText(context.getString(R.string.discussion_create_topic));
                    mCreateTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The feed is passed as a Serializable so the new screen receives
                                // the whole item it is creating a topic for.
                                Intent intentCreateTopic = new Intent(context, CreateTopicActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("feed_item", feed);
                                bundle.putString("referrer", "news detail");
                                intentCreateTopic.putExtras(bundle);

                                // request code for creating a topic
                                ((Activity) context).startActivityForResult(intentCreateTopic, 3982);
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                mCreateTopic.setVisibility(View.GONE);
            }
        } else {
            mCreateTopic.setVisibility(View.GONE);
        }

        final ImageView mShareImage1 = (ImageView) rectangleLayout.findViewById(R.id.ivShareOption1);
        final ImageView mShareImage2 = (ImageView) rectangleLayout.findViewById(R.id.ivShareOption2);
        final ImageView mShareImage3 = (ImageView) rectangleLayout.findViewById(R.id.ivShareOption3);
        final ImageView mShareImage4 = (ImageView) rectangleLayout.findViewById(R.id.ivShareOption4);

        mShareOptionLayouts = new LinearLayout[] {mShareLayout1, mShareLayout2, mShareLayout3, mShareLayout4};
        // These arrays must be filled before setupRectangleDisplay is called, since
        // setupRectangleItem looks up slots by index in them.
        mShareOptionImages = new ImageView[] {mShareImage1, mShareImage2, mShareImage3, mShareImage4};

        // Setup the four contextual share bubbles.
        setupRectangleDisplay(item, fragment, referrer);

        //show the popularity count of the content or not.
        if( item instanceof Feed) {
            // The count comes from local storage keyed by content id; a value of 0 or less hides
            // the count row.
            int popularity = RealmHandler.getPopularityNumber(((Feed) item).getContentId());
            if (popularity > 0) {
                // Formats with grouping, so in an English locale 1234567 shows as 1,234,567 and 42
                // as 42.
                DecimalFormat df = new DecimalFormat("#,##0");
                String popularityTxt = df.format(popularity);
                mShareCount.setText(popularityTxt);
                mShareCountLayout.setVisibility(View.VISIBLE);
            } else {
                //hide if < 1
                mShareCountLayout.setVisibility(View.GONE);
            }
        } else {
            //hide where type is not content
            mShareCountLayout.setVisibility(View.GONE);
        }

        return rectangleLayout;
    }

    /***
     * Sets up the share rectangle to display which bubbles to use for given app.
     * @return JSONArray that contains the types and images of the bubbles being used, or null on error.
     */
    private JSONArray setupRectangleDisplay(final Object item, final Fragment fragment, String referrer) {
        try {
            // Collects one entry per filled slot, in slot order, with a type name and an asset
            // image path.
            JSONArray rectangleDisplay = new JSONArray();
            int countBubble = 0;

            // Go through the possible share bubbles, at most there's 4 share bubbles, and assign
            // according to potential shares and order of priority.
            String[] shareRectanglePriorities = context.getResources().getStringArray(R.array.share_bubble_priority);

            if (shareRectanglePriorities != null) {
                // The order of the resource array is the priority order; an installed package that
                // matches none of the cases below fills no slot.
                for (String shareRectangle : shareRectanglePriorities) {
                    // Only apps found installed get a slot, so the same list gives different bars
                    // on different devices.
                    if (ShareUtils.appExists(shareRectangle)) {
                        if (shareRectangle.equals("com.facebook.katana")) {
                            // Facebook case.
                            JSONObject facebookObject = new JSONObject();
                            facebookObject.put("type", "facebook");
                            facebookObject.put("image", "file:///android_asset/share_btns/icon_logo_facebook.png");
                            rectangleDisplay.put(facebookObject);
                            // countBubble is the next free slot, so the first matching installed
                            // app takes slot 0, the next slot 1, and so on.
                            setupRectangleItem(countBubble, R.drawable.share_facebook_button, R.mipmap.icon_logo_facebook,
                                    new mShareListener(item, fragment, "facebook", referrer));
                            countBubble++;
                            Log.d(TAG, "setup facebook share bubble");
                        } else if (shareRectangle.equals("com.whatsapp")) {
                            // Whatsapp case.
                            JSONObject whatsappObject = new JSONObject();
                            whatsappObject.put("type", "whatsapp");
                            whatsappObject.put("image", "file:///android_asset/share_btns/icon_logo_whatsapp.png");
                            rectangleDisplay.put(whatsappObject);
                            setupRectangleItem(countBubble, R.drawable.share_whatsapp_button, R.mipmap.icon_logo_whatsapp,
                                    new mShareListener(item, fragment, "whatsapp", referrer));
                            countBubble++;
                            Log.d(TAG, "setup whatsapp share bubble");
                        } else if (shareRectangle.equals("com.tencent.mm")) {
                            // Wechat case
                            JSONObject wechatObject = new JSONObject();
                            wechatObject.put("type", "wechat");
                            wechatObject.put("image", "file:///android_asset/share_btns/icon_logo_wechat.png");
                            rectangleDisplay.put(wechatObject);
                            setupRectangleItem(countBubble, R.drawable.share_wechat_button, R.mipmap.icon_logo_wechat,
                                    new mShareListener(item, fragment, "wechat", referrer));
                            countBubble++;
                            Log.d(TAG, "setup wechat share bubble");
                        } else if (shareRectangle.equals("com.twitter.android")) {
                            // Twitter case
                            JSONObject twitterObject = new JSONObject();
                            twitterObject.put("type", "twitter");
                            twitterObject.put("image", "file:///android_asset/share_btns/icon_logo_twitter.png");
                            rectangleDisplay.put(twitterObject);
                            setupRectangleItem(countBubble, R.drawable.share_twitter_button, R.mipmap.icon_logo_twitter,
                                    new mShareListener(item, fragment, "twitter", referrer));
                            countBubble++;
                            Log.d(TAG, "setup twitter share bubble");
                        } else if (shareRectangle.equals("com.facebook.orca")) {
                            // Facebook Messenger case
                            JSONObject messenger = new JSONObject();
                            // The JSON type here is "facebook messenger" while the listener type
                            // is "facebook_messenger"; only the listener string has to match a
                            // branch in share.
                            messenger.put("type", "facebook messenger");
                            messenger.put("image", "file:///android_asset/share_btns/icon_logo_messenger.png");
                            rectangleDisplay.put(messenger);
                            setupRectangleItem(countBubble, R.drawable.share_messenger_button, R.mipmap.icon_logo_messenger,
                                    new mShareListener(item, fragment, "facebook_messenger", referrer));
                            countBubble++;
                            Log.d(TAG, "setup facebook messenger share bubble");
                        } else if (shareRectangle.equals("jp.naver.line.android")) {
                            // Line case
                            JSONObject messenger = new JSONObject();
                            messenger.put("type", "line");
                            messenger.put("image", "file:///android_asset/share_btns/icon_logo_line.png");
                            rectangleDisplay.put(messenger);
                            setupRectangleItem(countBubble, R.drawable.share_line_button, R.mipmap.icon_logo_line,
                                    new mShareListener(item, fragment, "line", referrer));
                            countBubble++;
                            Log.d(TAG, "setup line share bubble");
                        }
                    }
                }
            }

            // Setup general email share, if there are less than 4 shares.
            if (countBubble < 4) {
                // Email takes the next free slot: with only Facebook and WhatsApp installed they
                // fill slots 0 and 1 and email goes into slot 2, while slot 3 keeps the visibility
                // given by the layout.
                JSONObject emailObject = new JSONObject();
                emailObject.put("type", "email");
                emailObject.put("image", "file:///android_asset/share_btns/icon_logo_email.png");
                rectangleDisplay.put(emailObject);
                // countBubble is not advanced here because email is the last slot filled.
                setupRectangleItem(countBubble, R.drawable.share_email_button, R.mipmap.icon_logo_email,
                        new mShareListener(item, fragment, "email", referrer));
                Log.d(TAG, "setup email share bubble");
            }

            return rectangleDisplay;
        } catch (Exception e) {
            // On any exception the slots set so far keep their setup, and null is returned in
            // place of the array.
            e.printStackTrace();
        }
        return null;
    }

    /***
     * Sets up the UI design of rectangle item at index position.
     * @param index position of the share option
     * @param bgDrawableId background drawable of the option
     * @param drawableId icon drawable of the option
     * @param clickListener listener invoked when the option is pressed
     */
    private void setupRectangleItem(final int index, @DrawableRes final int bgDrawableId, @DrawableRes final int drawableId,
                                    final View.OnClickListener clickListener) {
        // index must be 0 to 3; the arrays hold exactly four slots and anything outside that range
        // throws.
        LinearLayout mShareOptionLayout = mShareOptionLayouts[index];
        ImageView mShareOptionImage = mShareOptionImages[index];
        // Slots are made visible only here, so a slot that is never passed to this method keeps
        // its visibility from the layout.
        mShareOptionLayout.setVisibility(View.VISIBLE);
        mShareOptionImage.setImageResource(drawableId);
        mShareOptionLayout.setOnClickListener(clickListener);
        mShareOptionLayout.setBackgroundResource(bgDrawableId);
    }

    /**
     * Called from the UI when share buttons are pressed.
     */
    private void share(Object item, Fragment fragment, String type, String referrer) {
        try {
            Log.d(TAG, "Called share from content view, type=" + type);

            Properties trackingProperties = new Properties();
            // A non-null referrer from the caller replaces the default text, so every button on a
            // bar built with a referrer reports the same value.
            if (type.equals("facebook")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body facebook button");
                ShareUtils.shareItemToApp(item, "com.facebook.katana", context, fragment, trackingProperties);
            } else if (type.equals("facebook_messenger")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body facebook messenger button");
                ShareUtils.shareItemToApp(item, "com.facebook.orca", context, fragment, trackingProperties);
            } else if (type.equals("line")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body line button");
                ShareUtils.shareItemToApp(item, "jp.naver.line.android", context, fragment, trackingProperties);
            } else if (type.equals("whatsapp")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body whatsapp button");
                ShareUtils.shareItemToApp(item, "com.whatsapp", context, fragment, trackingProperties);
            } else if (type.equals("twitter")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body twitter button");
                ShareUtils.shareItemToApp(item, "com.twitter.android", context, fragment, trackingProperties);
            } else if (type.equals("wechat")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body wechat button");
                ShareUtils.shareItemToApp(item, "com.tencent.mm", context, fragment, trackingProperties);
            } else if (type.equals("email")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body email button");
                // Email uses the general share call with an extra argument instead of a named
                // package, unlike the app branches above.
                ShareUtils.share(item, context, fragment, trackingProperties, 2);
            } else if (type.equals("others")) {
                trackingProperties.put("referrer", referrer!=null ? referrer : "content detail body share button");
                // A type that matches no branch does nothing and records no tracking event.
                ShareUtils.share(item, context, fragment, trackingProperties);
            }
        } catch (Exception e) {
            // Share failures are printed and swallowed, so a click that fails leaves the UI
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each click reaches the outer instance's share method and the
     * context stored there during setup.
     */
    private class mShareListener implements View.OnClickListener {

        private String shareType;
        private String referrer;
        private Object item;
        private Fragment fragment;

        public mShareListener(Object item, Fragment fragment, String type, String referrer) {
            this.item = item;
            this.shareType = type;
            this.referrer = referrer;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Uses the item, fragment, type and referrer captured when the slot was set up, not
            // values read at click time.
            share(item, fragment, shareType, referrer);
        }
    }
}
