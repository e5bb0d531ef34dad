/*
 * Shows a bottom share sheet of the apps that accept plain-text sends, then builds a share of a
 * Feed, Discussion, Place, Quiz or ShareComment and sends it to the app the user picks. The static
 * initializer caches the installed target apps once. Each share overload inflates the grid, and a
 * click hands the chosen package to shareItemToApp, which starts a ShareItemToAppTask thread. That
 * thread derives the title, description, URLs and deeplink from the item and asks Branch for a
 * short link while a progress dialog and a 15-second timer run. The link callback builds an
 * app-specific intent, posts ShareCompleteEvent and tracks the share with the caller's Properties.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.api.EumakhHttp;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.ShareCompleteEvent;
import com.melmevel.model.Discussion;
import com.melmevel.model.Feed;
import com.melmevel.model.Place;
import com.melmevel.model.Quiz;
import com.melmevel.model.ShareComment;
import com.melmevel.news.malaysia.R;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.segment.analytics.Properties;
import com.splunk.mint.Mint;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ShareUtils {

    private static final String TAG = "ShareUtils";
    /**
     * The share type decides which cached list backs both the grid and its click listener. Any
     * value other than SHARE_TYPE_EMAIL uses the prioritized list.
     */
    public static final int SHARE_TYPE_ALL = 1;
    public static final int SHARE_TYPE_EMAIL = 2;
    /**
     * Apps that resolve a text/plain ACTION_SEND. The order set by updatePrioritizedResInfo is the
     * grid order, and grid positions index straight into this list.
     */
    private static ArrayList<ResolveInfo> prioritizedResInfo = new ArrayList<ResolveInfo>();
    /**
     * Apps that resolve a mailto ACTION_SENDTO, used when shareType is SHARE_TYPE_EMAIL.
     */
    private static ArrayList<ResolveInfo> emailResInfo = new ArrayList<ResolveInfo>();
    /**
     * One handler shared by every share. It is created during static initialization, so its
     * messages run on the looper of the thread that first loads this class.
     */
    private static DialogHandler dialogHandler = new DialogHandler();
    /**
     * Endpoint that getShortUrl posts to. It is set once from the API endpoint with "url"
     * appended.
     */
    private static String SHORTURL_API;
    /**
     * Exact package names read from resources. They are matched with List.contains, unlike the
     * substring matching applied to prioritizedResInfo.
     */
    private static List<String> chatApps;
    private static List<String> emailApps;
    /**
     * The overloads store the referrer under this key. build reads it back to place it in share
     * URLs and link tags.
     */
    public static final String PROPS_KEY_REFERRER = "referrer";

    static {
        // This block runs once per class load. The two update methods query only while their list
        // is empty and are called nowhere else, so the app lists stay fixed for the life of the
        // process.
        updatePrioritizedResInfo();
        updateEmailResInfo();
        // chatApps and emailApps have no initializer, so these checks pass the first time the
        // block runs.
        if (chatApps == null) {
            chatApps = Arrays.asList(EumakhApplication.getContext().getResources().
					getStringArray(R.array.share_chat_apps));
        }
        if (emailApps == null) {
            emailApps = Arrays.asList(
                    EumakhApplication.getContext().getResources().getStringArray(R.array.share_email_apps));
        }
        SHORTURL_API = EumakhApplication.getApiEndpoint() + "url";
    }

    /**
     * Shows the share dialog for the given item.
     *
     * @param item      item to be shared
     * @param context   context the dialogbox to appear
     * @param fragment  fragment the share is started from
     * @param referrer  referrer tracked with the share
     * @param fromClipboard whether the share text is taken from the clipboard
     */
    public static void share(Object item, Context context, Fragment fragment, String referrer,
                             boolean fromClipboard) {
        // The same Properties object goes to the task, which later adds share_channel and other
        // keys to it before tracking.
        Properties props = new Properties();
        props.put(PROPS_KEY_REFERRER, referrer);

        share(item, context, fragment, props, SHARE_TYPE_ALL, fromClipboard);
    }

    public static void share(Object item, Activity activity, String referrer, boolean fromClipboard) {
        Properties props = new Properties();
        props.put(PROPS_KEY_REFERRER, referrer);
        // The activity serves as both the Context that inflates the dialog and the target that
        // decides which shareItemToApp overload runs.
        share(item, activity, activity, props, SHARE_TYPE_ALL, fromClipboard);
    }

    public static void share(Object item, Context context, Fragment fragment, String referrer) {
        Properties props = new Properties();
        props.put(PROPS_KEY_REFERRER, referrer);
        // Goes through the five-argument overload, so fromClipboard is false.
        share(item, context, fragment, props, SHARE_TYPE_ALL);
    }

    public static void share(Object item, Activity activity, String referrer) {
        Properties props = new Properties();
        props.put(PROPS_KEY_REFERRER, referrer);
        share(item, activity, activity, props, SHARE_TYPE_ALL, false);
    }

    public static void share(Object item, Activity activity, Properties props) {
        share(item, activity, activity, props, SHARE_TYPE_ALL, false);
    }

    public static void share(Object item, Context context, Fragment fragment, Properties props) {
        share(item, context, fragment, props, SHARE_TYPE_ALL);
    }

    public static void share(Object item, Context context, Fragment fragment, Properties props,
                             int shareType) {
        share(item, context, fragment, props, shareType, false);
    }

    /**
     * Inflates the share grid, fills an optional preview header from the item, and shows the grid
     * in a full-width dialog pinned to the bottom. A tap on a cell goes to
     * ShareGridOnItemClickListener with the same shareType. Any exception is logged to Mint, and
     * no dialog appears.
     */
    public static void share(Object item, Context context, Object activityOrFragment,
                             Properties props, int shareType, boolean fromClipboard) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View parentView = inflater.inflate(R.layout.share_grid, null);
            GridView gridView = (GridView) parentView.findViewById(R.id.share_grid);
            ShareGridAdapter adapter = null;
            // The adapter and the click listener must pick the same list. Otherwise a tapped
            // position would map to a different app than the one shown.
            if (shareType == SHARE_TYPE_EMAIL) {
                adapter = new ShareGridAdapter(emailResInfo, context);
            } else {
                adapter = new ShareGridAdapter(prioritizedResInfo, context);
            }
            gridView.setAdapter(adapter);

            LinearLayout articleLayout = (LinearLayout) parentView.findViewById(R.id.article_layout);
            ImageView imageView = (ImageView) parentView.findViewById(R.id.share_image);
            TextView textView = (TextView) parentView.findViewById(R.id.share_title);
            View separator = parentView.findViewById(R.id.separator);

            // Everything in the header starts hidden and is shown only when the item supplies the
            // data. A Quiz, a ShareComment or a null item gets no preview at all.
            articleLayout.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

            if (item != null) {
                if (item instanceof Feed) {
                    Feed feed = (Feed) item;
                    if (feed.getTitle() != null) {
                        // Html.fromHtml renders any markup in the title instead of showing raw
                        // tags.
                        textView.setText(Html.fromHtml(feed.getTitle()));
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (feed.getThumbnailUrl() != null) {
                        ImageUtils.getInstance().loadImage(context, imageView, feed.getThumbnailUrl(),
                                1, ImageView.ScaleType.CENTER_CROP);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else if (item instanceof Discussion) {
                    Discussion discussion = (Discussion) item;
                    if (discussion.title != null) {
                        textView.setText(Html.fromHtml(discussion.title));
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (discussion.image != null) {
                        ImageUtils.getInstance().loadImage(context, imageView, discussion.image,
                                1, ImageView.ScaleType.CENTER_CROP);
                        imageView.setVisibility(View.VISIBLE);
                    } else if (discussion.images != null && discussion.images.size() > 0) {
                        ImageUtils.getInstance().loadImage(context, imageView, discussion.images.get(0),
                                1, ImageView.ScaleType.CENTER_CROP);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else if (item instanceof Place) {
                    Place place = (Place) item;
                    if (place.businessName != null) {
                        textView.setText(Html.fromHtml(place.businessName));
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (place.images != null && place.images.size() > 0) {
                        ImageUtils.getInstance().loadImage(context, imageView, place.images.get(0),
                                1, ImageView.ScaleType.CENTER_CROP);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                // The header appears only when both a title and an image were found. For example,
                // a Feed with a title but no thumbnail shows no preview, because articleLayout
                // stays GONE.
                if (textView.getVisibility() == View.VISIBLE && imageView.getVisibility()
                        == View.VISIBLE) {
                    separator.setVisibility(View.VISIBLE);
                    articleLayout.setVisibility(View.VISIBLE);
                }
            }

            Dialog dialog = new Dialog(context);
            // The window width is set to MATCH_PARENT and its gravity to BOTTOM, so the dialog
            // spans the screen and sits at its bottom edge like a sheet.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(lp);
            // Window features must be requested before setContentView. The platform rejects the
            // request once content has been added, so this call has to stay above the next lines.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(parentView);
            dialog.getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;

            // The listener receives the dialog so it can dismiss the dialog after handing off the
            // share.
            gridView.setOnItemClickListener(
                    new ShareGridOnItemClickListener(item, props, dialog, context, activityOrFragment, shareType, fromClipboard));
            // With more than nine apps, the grid height is capped after the first layout pass, and
            // the rest scroll inside the grid.
            if (gridView.getAdapter().getCount() > 9) {
                final GridView finalGrid = gridView;
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first. Setting new layout params
                                // triggers another layout, which would otherwise call it again.
                                finalGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                View lastItem = finalGrid.getChildAt(finalGrid.getChildCount() - 1);
                                int margin = SizeUtils.convertDipToPixels(context, 16);
                                int lastHeight = 0;
                                if (lastItem != null) {
                                    // The height is three times the last cell's height plus three
                                    // 16dp margins. For example, an 80 px cell with a 32 px margin
                                    // gives 80*3 + 32*3 = 336 px. If there are no children yet,
                                    // the height is 0.
                                    lastHeight = lastItem.getHeight() * 3 + margin * 3;
                                }
                                finalGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lastHeight));
                            }
                        });
            }
            // context is expected to be an Activity here. The dialog is skipped while the activity
            // is finishing, since showing a dialog on a closing window fails.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch(Exception e ) {
            Mint.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Maps a tapped grid position back to an app package and starts the share to it on behalf of
     * the stored Activity or Fragment.
     */
    private static class ShareGridOnItemClickListener implements OnItemClickListener {

        private Object item;
        private Properties props;
        private Dialog dialog;
        private Context context;
        private int shareType;
        private boolean fromClipboard;
        private Object activityOrFragment;

        public ShareGridOnItemClickListener(Object item, Properties props, Dialog dialog,
											Context context, Object activityOrFragment, int shareType, boolean fromClipboard) {
            this.item = item;
            this.props = props;
            this.dialog = dialog;
            this.context = context;
            this.shareType = shareType;
            this.fromClipboard = fromClipboard;
            this.activityOrFragment = activityOrFragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ResolveInfo resInfo = null;
                // This repeats the adapter's list choice, so a position refers to the same
                // ResolveInfo that was drawn in that cell.
                if (shareType == SHARE_TYPE_EMAIL) {
                    resInfo = emailResInfo.get(position);
                } else {
                    resInfo = prioritizedResInfo.get(position);
                }
                String packageName = resInfo.activityInfo.packageName;

               // If activityOrFragment is neither an Activity nor a Fragment, nothing is shared,
               // but the dialog is still dismissed below.
               if (activityOrFragment instanceof Activity) {
                   shareItemToApp(item, packageName, (Activity) activityOrFragment, props, fromClipboard);
               } else if (activityOrFragment instanceof Fragment) {
                   shareItemToApp(item, packageName, context, (Fragment) activityOrFragment, props, fromClipboard);
               }

                // The dialog closes as soon as the share thread has been started, not when the
                // share finishes.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills prioritizedResInfo, putting the apps named in R.array.share_priority first, in that
     * array's order, and the rest after. For example, with priorities [whatsapp, facebook] and
     * installed [com.a.mail, com.facebook.katana, com.whatsapp], the result is com.whatsapp,
     * com.facebook.katana, com.a.mail.
     */
    private static void updatePrioritizedResInfo() {
        Context context = EumakhApplication.getContext();
        if (prioritizedResInfo.size() == 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            List<ResolveInfo> resInfo =
                    context.getPackageManager().queryIntentActivities(sendIntent, 0);
            String[] share_priorities = context.getResources().getStringArray(R.array.share_priority);
            List<String> packageNameList = new ArrayList<String>();

            if (!resInfo.isEmpty()) {
                // The outer loop runs over the priorities, not the apps, so the resource array
                // decides the order in which matches are added.
                for (int i = 0; i < share_priorities.length; i++) {
                    for (ResolveInfo ri : resInfo) {
                        String packageName = ri.activityInfo.packageName;
                        // The match is by substring, so one priority entry can pull in several
                        // packages. packageNameList keeps only the first activity of each matched
                        // package, even if a later priority also matches it.
                        if (packageName.contains(share_priorities[i]) && !packageNameList.contains(
                                packageName)) {
                            prioritizedResInfo.add(ri);
                            packageNameList.add(packageName);
                        }
                    }
                }
                // Second pass: every package not matched in the first pass is appended in
                // PackageManager order, with all of its activities. Activities from a matched
                // package are skipped here too.
                for (ResolveInfo ri : resInfo) {
                    String packageName = ri.activityInfo.packageName;
                    if (!packageNameList.contains(packageName)) {
                        prioritizedResInfo.add(ri);
                    }
                }
            }
        }
    }

    /**
     * Fills emailResInfo once with every activity that resolves a mailto ACTION_SENDTO, in
     * PackageManager order.
     */
    private static void updateEmailResInfo() {
        Context context = EumakhApplication.getContext();
        if (emailResInfo.size() == 0) {
            Intent sendEmailIntent =
                    new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            List<ResolveInfo> resInfo =
                    context.getPackageManager().queryIntentActivities(sendEmailIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo ri : resInfo) {
                    emailResInfo.add(ri);
                }
            }
        }
    }

    /**
     * Posts the long URL to SHORTURL_API and returns result.url from the JSON reply. Any failure
     * (network, missing key, encoding) is logged, and longUrl is returned unchanged.
     */
    private static String getShortUrl(String longUrl) {
        String shortUrl = longUrl;
        try {
            // The body is form-encoded, so characters such as & or = inside longUrl are escaped
            // rather than read as new fields.
            String data = "url=" + URLEncoder.encode(longUrl, "UTF-8");
            JSONObject response = EumakhHttp.post(SHORTURL_API, data);
            JSONObject shortUrlJson = response.getJSONObject("result");
            shortUrl = shortUrlJson.getString("url");
        } catch (Exception e) {
            Mint.logException(e);
            e.printStackTrace();
        }

        return shortUrl;
    }

    /**
     * Shows and hides an indeterminate ProgressDialog in response to messages sent from
     * ShareItemToAppTask threads, so the dialog is touched on the handler's looper rather than on
     * the worker thread.
     */
    private static class DialogHandler extends Handler {

        public static final int MESSAGE_START_LOAD = 0;
        public static final int MESSAGE_STOP_LOAD = 1;
        Context context;
        private ProgressDialog dialog;

        /**
         * Each shareItemToApp call overwrites this value, so the dialog belongs to whichever
         * screen started the most recent share.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // When no context was set, the application context is used. The Activity casts
                // below expect an Activity.
                if (context == null) {
                    context = EumakhApplication.getContext();
                }
                switch (msg.what) {
                    case MESSAGE_START_LOAD:
                        if (!((Activity) context).isFinishing()) {
                            // The progress dialog has an empty title and the share_prepare_url
                            // message, and it is indeterminate.
                            dialog = ProgressDialog.show(context, "",
                                    context.getString(R.string.share_prepare_url), true);
                        }
                        break;
                    case MESSAGE_STOP_LOAD:
                        if (!((Activity) context).isFinishing()) {
                            // dialog is null if START_LOAD never showed one, for example because
                            // the activity was finishing, so STOP_LOAD then does nothing.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws one grid cell per ResolveInfo, using the app's own icon and label.
     */
    private static class ShareGridAdapter extends BaseAdapter {

        private ArrayList<ResolveInfo> resolveInfos;
        private LayoutInflater inflater;
        private PackageManager pm;

        public ShareGridAdapter(ArrayList<ResolveInfo> resolveInfos, Context context) {
            // This keeps a reference to one of the static lists rather than a copy, so the cells
            // reflect that list's current contents.
            this.resolveInfos = resolveInfos;
            this.inflater = LayoutInflater.from(context);
            this.pm = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return resolveInfos.size();
        }

        @Override
        public Object getItem(int pos) {
            // getItem and getItemId return placeholders. The click listener resolves positions
            // against the static lists itself.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ResolveInfo resInfo = resolveInfos.get(pos);
            View view = convertView;
            // A recycled cell is reused and only its icon and label are replaced.
            if (view == null) {
                view = inflater.inflate(R.layout.share_grid_item, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.share_grid_image);
            // The icon and label are loaded from PackageManager each time a cell is bound.
            imageView.setImageDrawable(resInfo.activityInfo.loadIcon(pm));
            TextView textView = (TextView) view.findViewById(R.id.share_grid_text);
            textView.setText(resInfo.activityInfo.loadLabel(pm));
            return view;
        }
    }

    /**
     * Points dialogHandler at the caller's context, then runs the share on a new thread. This
     * overload and the next one leave build to the thread's run method, while the fromClipboard
     * overloads also build in the constructor.
     */
    public static void shareItemToApp(Object item, String packageName, Context context,
									  Fragment fragment, Properties props) {
        dialogHandler.setContext(context);
        new ShareItemToAppTask(item, packageName, props, fragment).start();
    }

    public static void shareItemToApp(Object item, String packageName, Activity activity,
                                      Properties props) {
        dialogHandler.setContext(activity);
        new ShareItemToAppTask(item, packageName, props, activity).start();
    }

    public static void shareItemToApp(Object item, String packageName, Activity activity,
                                      Properties props, boolean fromClipboard) {
        dialogHandler.setContext(activity);
        new ShareItemToAppTask(item, packageName, props, activity, fromClipboard).start();
    }

    public static void shareItemToApp(Object item, String packageName, Context context,
                                      Fragment fragment, Properties props, boolean fromClipboard) {
        dialogHandler.setContext(context);
        new ShareItemToAppTask(item, packageName, props, fragment, fromClipboard).start();
    }

    /**
     * Checks whether any cached ACTION_SEND app's package contains appName as a substring. For
     * example, "com.twitter.android" matches that exact package, and "twitter" would match any
     * package containing it.
     */
    public static boolean appExists(String appName) {
        boolean isInstalled = false;
        for(ResolveInfo res : prioritizedResInfo) {
            if (res.activityInfo.packageName.contains(appName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * Returns the first cached app whose package contains appName, in priority order, or null when
     * none matches.
     */
    private static ResolveInfo getAppResolveInfo(String appName) {
        ResolveInfo resolveInfo = null;
        for (ResolveInfo res : prioritizedResInfo) {
            if (res.activityInfo.packageName.contains(appName)) {
                resolveInfo = res;
                break;
            }
        }
        return resolveInfo;
    }

    /**
     * A worker thread that turns one item into share data, gets a Branch short link, and sends the
     * share to one package. Its fields are written by build and by the Branch callback, and read
     * by share.
     */
    private static class ShareItemToAppTask extends Thread {

        private Context context;
        private String title;
        private String description;
        private String referrer;
        private String shareUrl;
        private String contentId;
        private String thumbnailUrl;
        private String appName;
        private String appPackageName;
        private String deeplinkPath;
        /**
         * The feed category goes into the link metadata and into the tracked contentType.
         */
        private String itemCagtegory;
        private String sourceName;
        String trackEvent;
        Properties props;
        private Object item;
        private Feed feed;
        private String packageName;
        private Object activityOrFragment;
        private String actionType;
        private Boolean shortenUrl = true;
        /**
         * Set only by the link callback before calling share. The timer checks it to decide
         * whether the share has stalled.
         */
        private boolean shared;
        /**
         * The local image file path used for image-plus-text shares. It is filled in run before
         * the link request.
         */
        private String shareImagePath;

        /**
         * Gives the link request 15 seconds. Ticks are ignored, and only the finish matters.
         */
        private final CountDownTimer timer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // If no share has happened by the time the timer finishes, the progress dialog is
                // hidden and a Snackbar with a retry action is shown on the screen's content view.
                if (!shared) {
                    dialogHandler.sendMessage(dialogHandler.obtainMessage(
                            DialogHandler.MESSAGE_STOP_LOAD));
                    View contentView = null;
                    if (activityOrFragment instanceof Activity) {
                        contentView = ((Activity)activityOrFragment).findViewById(android.R.id.content);
                    } else if (activityOrFragment instanceof  Fragment) {
                        Fragment fragment = (Fragment)activityOrFragment;
                        if (fragment.getActivity() != null) {
                            contentView = fragment.getActivity().findViewById(android.R.id.content);
                        }
                    }
                    if (contentView != null) {
                        Snackbar snackbar = Snackbar.make(contentView, R.string.share_error_retry, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.network_retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry runs this same task again on a new thread. run rebuilds
                                // the fields and requests a fresh link, and shared is still false,
                                // so the new link can complete the share.
                                new Thread(ShareItemToAppTask.this).start();
                            }
                        });
                        snackbar.setActionTextColor(
                                EumakhApplication.getContext().getResources().getColor(R.color.spot_accent_button));
                        snackbar.show();
                    }
                }
            }
        };

        /**
         * When true, share uses the clipboard's last text item in place of the title.
         */
        private boolean getTitleFromClipBoard;

        /**
         * This constructor only stores the item. build runs later, at the start of run.
         */
        public ShareItemToAppTask(Object item, String packageName, Properties props,
                                  Activity activity) {
            this.item = item;
            this.props = props;
            this.packageName = packageName;
            this.activityOrFragment = activity;
        }

        /**
         * Builds right away. run calls build again, and that second call overwrites the same
         * fields from the same item.
         */
        public ShareItemToAppTask(Object item, String packageName, Properties props,
                                  Activity activity, boolean getTitleFromClipBoard) {
            this.props = props;
            this.packageName = packageName;
            this.getTitleFromClipBoard = getTitleFromClipBoard;
            this.activityOrFragment = activity;
            build(item);
        }

        public ShareItemToAppTask(Object item, String packageName, Properties props,
                                  Fragment fragment) {
            this.item = item;
            this.props = props;
            this.packageName = packageName;
            this.activityOrFragment = fragment;
        }

        public ShareItemToAppTask(Object item, String packageName, Properties props,
                                  Fragment fragment, boolean fromClipboard) {
            this.props = props;
            this.packageName = packageName;
            this.getTitleFromClipBoard = fromClipboard;
            this.activityOrFragment = fragment;
            build(item);
        }

        /**
         * Derives title, description, trackEvent, contentId, shareUrl, deeplinkPath and
         * thumbnailUrl from the item's type. A null item or an unlisted type leaves those fields
         * as they were. shareUrl is reset to "" before the type branches run.
         */
        private void build(Object item) {
            this.item = item;
            if (item != null) {
                // The application context is used here, not the caller's, because the values are
                // read on the worker thread and the intent is later started with
                // FLAG_ACTIVITY_NEW_TASK.
                this.context = EumakhApplication.getContext();
                shareUrl = "";
                referrer = (String) props.get(PROPS_KEY_REFERRER);

                // packageName is expected to match an entry of prioritizedResInfo by substring.
                // Its label becomes appName, or the package name when no entry matches, which
                // serves as the link channel and share_channel.
                ResolveInfo shareAppResolveInfo = getAppResolveInfo(this.packageName);
                appName = shareAppResolveInfo != null
                        ? (String) shareAppResolveInfo.activityInfo.loadLabel(context.getPackageManager())
                        : this.packageName;
                // This app's own package name. share uses it to add a prefix when the name
                // contains "debug".
                appPackageName = context.getPackageName();
                if (item instanceof Feed) {
                    feed = (Feed) item;
                    try {
                        title = feed.getTitle();
                        // A sponsored feed takes precedence over an inserts feed, which takes
                        // precedence over plain content, when choosing the tracked event name.
                        if (feed.getExtraSponsored()) {
                            trackEvent = "Shared sponsored content";
                        } else if (feed.getExtraInserts()) {
                            trackEvent = "Shared Spot Inserts content";
                        } else {
                            trackEvent = "Shared content";
                        }
                        contentId = feed.getContentId();
                        actionType = feed.getExtraActionType();
                        thumbnailUrl = feed.getThumbnailUrl();
                        description = feed.getSummary();
                        deeplinkPath = "spotsea/content/" + contentId;

                        itemCagtegory = feed.getCategory();
                        sourceName = feed.getSourceName();

                        // Premium feeds replace the title, the description and the id. The
                        // campaign id becomes contentId and is used for both the vip deeplink and
                        // the vip share URL.
                        if (ExtraFeedTypeEnum.PREMIUM.getString().equals(feed.getExtraActionType())) {
                            title = EumakhApplication.getContext().getString(R.string.premium_share_title);
                            description = context.getResources().getString(R.string.app_short_desc);
                            contentId = feed.getExtraCampaignId();
                            deeplinkPath = "spotsea/vip/" + contentId;
                            shareUrl = EumakhApplication.getShareEndpoint() + "vip/" + contentId;
                            trackEvent = "Shared Premium";

                            // If the feed had a thumbnail, the feed's sharing image is used
                            // instead. If it had none, the fixed premium_sharing_image resource is
                            // used.
                            if (thumbnailUrl != null) {
                                thumbnailUrl = feed.getSharingImageUrl();
                            } else {
                                thumbnailUrl = EumakhApplication.getContext().getString(R.string.premium_sharing_image);
                            }
                        } else if (ExtraFeedTypeEnum.APP_SHARE.getString().equals(feed.getExtraActionType())) {
                            // The whole utm list is percent-encoded (%3D for =, %26 for &) and
                            // appended as a single referrer parameter. For example, referrer
                            // "menu" gives referrer=utm_source%3Dapp%26utm_medium%3Dmenu… after
                            // the feed URL.
                            shareUrl = feed.getUrl() +
                                    "&referrer=utm_source%3Dapp%26utm_medium%3D" + URLEncoder
                                    .encode(referrer, "UTF-8") + "%26utm_term%3D" + URLEncoder
                                    .encode(feed.getTitle(), "UTF-8") +
                                    "%26utm_content%3D" + packageName +
                                    "%26utm_campaign%3Dapp%2520share";
                            trackEvent = "Shared App";
                        } else {
                            // For ordinary content, the URL is the share endpoint plus the content
                            // id, followed by a plain utm query. For example, referrer "feed" and
                            // title "A B" give
                            // …?utm_source=app&utm_medium=feed&utm_term=A+B&utm_content=<package>&utm_campaign=content%2520share.
                            shareUrl = EumakhApplication.getShareEndpoint() + feed.getContentId() +
                                    "?utm_source=app&utm_medium=" + URLEncoder
                                    .encode(referrer, "UTF-8") + "&utm_term=" + URLEncoder
                                    .encode(feed.getTitle(), "UTF-8") + "&utm_content=" + packageName +
                                    "&utm_campaign=content%2520share";
                        }
                    } catch (Exception e) {
                        Mint.logException(e);
                        e.printStackTrace();
                    }
                } else if (item instanceof Discussion) {
                    Discussion discussion = (Discussion) item;
                    try {
                        // The Facebook package gets the bare discussion title. Every other app
                        // gets the title wrapped in the discussion_share_message and
                        // discussion_share_download strings.
                        if (packageName.contains("com.facebook.katana"))
                            title = discussion.title;
                        else
                            title = EumakhApplication.getContext()
                                    .getString(R.string.discussion_share_message) + " \"" + discussion.title + "\" " +
                                    context.getString(R.string.discussion_share_download);
                        trackEvent = "Shared Discussion";
                        contentId = discussion.id;
                        // Discussion links use the separate discussion share endpoint with a
                        // "discuss-" prefix before the id.
                        shareUrl = EumakhApplication.getDiscussionShareEndpoint() + "discuss-" + contentId;
                        deeplinkPath = "spotsea/discussion/" + contentId;
                        thumbnailUrl = discussion.image;
                        description = discussion.body;
                        // If the discussion has no single image, the first entry of its images
                        // list becomes the thumbnail, as in the dialog preview.
                        if ((thumbnailUrl == null) && (discussion.images != null) && (discussion.images.size() > 0)) {
                            thumbnailUrl = discussion.images.get(0);
                        }
                    } catch (Exception e) {
                        Mint.logException(e);
                        e.printStackTrace();
                    }
                } else if (item instanceof Place) {
                    Place place = (Place) item;
                    try {
                        title = EumakhApplication.getContext()
                                .getString(R.string.local_classified_share)
                                + place.businessName;
                        trackEvent = "Shared Place";
                        contentId = place.id;
                        shareUrl = EumakhApplication.getShareEndpoint() + "place/" + contentId;
                        deeplinkPath = "spotsea/place/" + contentId;
                        // An empty or null place description falls back to the address.
                        if ((place.description != null) && (place.description.length() > 0)) {
                            description = place.description;
                        } else {
                            description = place.address;
                        }

                        // When the place has no photos, its map image becomes the thumbnail.
                        if ((place.images != null) && (place.images.size() > 0)) {
                            thumbnailUrl = place.images.get(0);
                        } else {
                            thumbnailUrl = place.mapImage;
                        }
                    } catch (Exception e) {
                        Mint.logException(e);
                        e.printStackTrace();
                    }
                } else if (item instanceof Quiz) {
                    Quiz quiz = (Quiz) item;
                    try {
                        title = EumakhApplication.getContext()
                                .getString(R.string.quiz_share)
                                + quiz.title;
                        trackEvent = "Shared Quiz";
                        contentId = quiz.id;
                        shareUrl = EumakhApplication.getShareEndpoint() + "quiz/" + contentId;
                        deeplinkPath = "spotsea/quiz/" + contentId;
                        thumbnailUrl = quiz.image;
                    } catch (Exception e) {
                        Mint.logException(e);
                        e.printStackTrace();
                    }
                } else if (item instanceof ShareComment) {
                    ShareComment comment = (ShareComment) item;
                    try {
                        // Same title rule as for a Discussion: a bare title for the Facebook
                        // package, a wrapped title for everything else.
                        if (packageName.contains("com.facebook.katana")) {
                            title = comment.title;
                        } else {
                            title = EumakhApplication.getContext()
                                    .getString(R.string.discussion_share_message) + " \"" + comment.title + "\" " +
                                    context.getString(R.string.discussion_share_download);
                        }
                        trackEvent = "Shared Discussion";
                        contentId = comment.discussionId;
                        // A comment shares its parent discussion's URL, but its deeplink goes one
                        // level deeper. For example, discussion 7 and comment 3 give
                        // spotsea/discussion/7/3.
                        shareUrl = EumakhApplication.getDiscussionShareEndpoint() + "discuss-" + contentId;
                        deeplinkPath = "spotsea/discussion/" + comment.discussionId + "/" + comment.id;
                        thumbnailUrl = comment.image;
                        description = comment.body;
                    } catch (Exception e) {
                        Mint.logException(e);
                        e.printStackTrace();
                    }
                }
            }
        }

        public void run() {
            // build runs again here, so even tasks built without fromClipboard have their fields
            // filled before use.
            build(item);

            if (!shortenUrl) {
                share();
            } else {
                try {
                    // The progress dialog goes up through the handler and the timer starts before
                    // the link request. The timer's onFinish covers both a slow request and an
                    // error.
                    dialogHandler.sendMessage(dialogHandler.obtainMessage(DialogHandler.MESSAGE_START_LOAD));
                    timer.start();
                    BranchUniversalObject buo = new BranchUniversalObject();
                    LinkProperties lp = new LinkProperties();

                    // Three link shapes are possible: a premium referral link, an app-invite link,
                    // and an ordinary content link. They differ in metadata, feature and tags.
                    if (ExtraFeedTypeEnum.PREMIUM.getString().equals(actionType)) {
                        buo.setTitle(title)
                                .setContentDescription(description)
                                .setContentImageUrl(thumbnailUrl)
                                .addContentMetadata("type", ExtraFeedTypeEnum.PREMIUM.getString())
                                .addContentMetadata("userId", UserAccount.getInstance().getUserId())
                                .addContentMetadata("productId", contentId)
                                .addContentMetadata("purchaseMethod", "invite")
                                .addContentMetadata("months", String.valueOf(PremiumUtils.DEFAULT_EXTEND_MONTH));
                        // The $og_* parameters set the preview that social apps show.
                        // $deeplink_path carries the vip path built in build.
                        lp.setFeature("referral")
                                .addControlParameter("$og_title", title)
                                .addControlParameter("$og_image_url", thumbnailUrl)
                                .addControlParameter("$og_description", description)
                                .addControlParameter("$og_url", shareUrl)
                                .addControlParameter("$deeplink_path", deeplinkPath)
                                .addTag("premium");
                    } else if (ExtraFeedTypeEnum.APP_SHARE.getString().equals(actionType)) {

                        // APP_SHARE discards the title and URL from build and uses the
                        // share_app_text string and a link from InviteFriendUtils. It also sends
                        // no deeplink path.
                        title = context.getResources().getString(R.string.share_app_text);
                        String desc = context.getResources().getString(R.string.app_short_desc);
                        shareUrl = InviteFriendUtils.getAppLink(referrer, "share", ExtraFeedTypeEnum.APP_SHARE.getString());

                        buo.setTitle(title)
                                .setContentDescription(desc)
                                .setContentImageUrl(context.getResources().getString(R.string.fb_app_action_share_app_icon))
                                .addContentMetadata("userId", UserAccount.getInstance().getUserId());
                        lp.setFeature("invite")
                                .addControlParameter("$og_title", title)
                                .addControlParameter("$og_image_url", context.getResources().getString(R.string.fb_app_action_share_app_icon))
                                .addControlParameter("$og_description", desc)
                                .addControlParameter("$og_url", shareUrl)
                                .addTag(referrer)
                                .addTag("share");
                    } else {

                        // An ordinary content link is indexed publicly under contentId and carries
                        // the category, source and target package as metadata.
                        buo.setCanonicalIdentifier(contentId)
                                .setCanonicalUrl(shareUrl)
                                .setTitle(title)
                                .setContentDescription(description)
                                .setContentImageUrl(thumbnailUrl)
                                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                .addContentMetadata("userId", UserAccount.getInstance().getUserId())
                                .addContentMetadata("contentId", contentId)
                                .addContentMetadata("contentCategory", itemCagtegory)
                                .addContentMetadata("contentTitle", title)
                                .addContentMetadata("contentSourceName", sourceName)
                                .addContentMetadata("shareTo", packageName);
                        lp.setFeature("share")
                                .addControlParameter("$og_title", title)
                                .addControlParameter("$og_image_url", thumbnailUrl)
                                .addControlParameter("$og_description", description)
                                .addControlParameter("$og_url", shareUrl)
                                .addControlParameter("$deeplink_path", deeplinkPath);
                        // A sponsored or ad feed gets a "sponsored" tag. Other feeds get no type
                        // tag, and non-feed items get a tag naming their type. A ShareComment
                        // matches none of these branches.
                        if (feed != null) {
                            if (feed.getExtraSponsored() || FeedTypeEnum.AD.getType().equals(feed.getItemType())){
                                lp.addTag("sponsored");
                            }
                        } else if (item instanceof Discussion){
                            lp.addTag("discussion");
                        } else if (item instanceof Quiz){
                            lp.addTag("quiz");
                        } else if (item instanceof Place){
                            lp.addTag("place");
                        }
                        lp.addTag(referrer);
                    }

                    // Only Discussion links force the Android and iOS destinations to the web
                    // share URL.
                    if (item instanceof Discussion) {
                        lp.addControlParameter("$android_url", shareUrl)
                        .addControlParameter("$ios_url", shareUrl);
                    }
                    // The link channel is the chosen app's label from build. All other platforms
                    // land on shareUrl, and deepview pages are turned off on Android and iOS.
                    lp.setChannel(appName)
                            .addControlParameter("$desktop_url", shareUrl)
                            .addControlParameter("$ipad_url", shareUrl)
                            .addControlParameter("$fire_url", shareUrl)
                            .addControlParameter("$blackberry_url", shareUrl)
                            .addControlParameter("$windows_phone_url", shareUrl)
                            .addControlParameter("$android_deepview", "false")
                            .addControlParameter("$ios_deepview", "false");

                    // The image file is prepared here on the worker thread, before the callback.
                    // share later attaches it only for packages that
                    // checkShareImageAndTextPackageName accepts.
                    if (checkShareImageAndTextPackageName(packageName)
                            && thumbnailUrl != null) {
                        File shareImageFile = ImageUtils.getPrivateImageFile(context, thumbnailUrl);
                        if (shareImageFile != null) {
                            shareImagePath = shareImageFile.getAbsolutePath();
                        }
                    }

                    // The link arrives asynchronously. Only this callback moves the task on to
                    // share, apart from the timer's retry.
                    buo.generateShortUrl(context, lp,
                            new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(String url, BranchError error) {

                                    if (error == null) {
                                        if (url != null) {
                                            // A successful link replaces the long shareUrl. If the
                                            // URL is null, the long URL from build is shared
                                            // instead.
                                            ShareItemToAppTask.this.shareUrl = url;
                                            Log.d(TAG, "Got short url, shareUrl=" + url);
                                        }
                                        // shared ensures that share runs at most once per link
                                        // success, even if the callback fires again.
                                        if (!shared) {
                                            shared = true;
                                            share();
                                        }
                                    } else {
                                        // On error, the timer is stopped and onFinish is called
                                        // directly, so the retry Snackbar appears at once instead
                                        // of after 15 seconds.
                                        timer.cancel();
                                        timer.onFinish();
                                        Log.i("ShareUtil", error.getMessage());
                                    }
                                }
                            });

                    // Registers a view of the content with Branch. The result is only logged and
                    // does not affect the share.
                    buo.registerView(
                            new BranchUniversalObject.RegisterViewStatusListener() {
                                @Override
                                public void onRegisterViewFinished(boolean success, BranchError error) {
                                    Log.d("branch register view", "registered:" + success);
                                    if (error != null) {
                                        Log.e("branch register view", error.getMessage());
                                    }
                                }
                            });
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the intent for the chosen package and starts it, then posts ShareCompleteEvent,
         * stops the timer and the progress dialog, and tracks the share. Any exception is printed,
         * and nothing more happens.
         */
        private void share() {
            try {
                String shareText;
                if (getTitleFromClipBoard) {
                    ClipboardManager clipboard = (ClipboardManager)EumakhApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard.getPrimaryClip();
                    int itemCount = clip != null ? clip.getItemCount() : 0;
                    // The clipboard's last item is used. For example, a clip with two items gives
                    // the text of the second. A missing clip or a non-text item falls back to the
                    // title.
                    CharSequence clipText = itemCount > 0 ? clip.getItemAt(itemCount - 1).getText() : null;
                    if (clipText != null) {
                        shareText = clipText.toString();
                    } else {
                        shareText = URLDecoder.decode(URLEncoder.encode(title, "UTF-8"), "UTF-8");
                    }
                } else {
                    shareText = URLDecoder.decode(URLEncoder.encode(title, "UTF-8"), "UTF-8");
                }
                // App shares append the URL directly. Everything else gets a separator, so title
                // "Hello" and URL S give "Hello -- S".
                if (ExtraFeedTypeEnum.APP_SHARE.getString().equals(actionType)) {
                    shareText += shareUrl;
                } else {
                    shareText += " -- " + shareUrl;
                }

                // The Twitter text always quotes the title and appends the current shareUrl and a
                // handle, whatever the clipboard holds.
                String twitterShareText = "\"" + title + "\" " + this.shareUrl + " via @sampleapp";
                boolean startIntent = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // Builds whose package name contains "debug" prefix the text, so shares from those
                // builds can be told apart.
                if (appPackageName.contains("debug")) {
                    shareText = "Debug - "+shareText;
                }

                if (packageName.contains("com.twitter.android")) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, twitterShareText);
                    // Without an installed Twitter app, the send intent is replaced by a web
                    // intent that opens the tweet composer with the text.
                    if (!appExists(packageName)) { //Twitter app not installed
                        String url = "https://twitter.com/intent/tweet?text=" + twitterShareText;
                        sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else { //Twitter installed
                        sendIntent.setPackage(packageName);
                    }

                } else if (packageName.contains("com.facebook.katana")) {
                    // This extra survives only if neither the invite dialog nor the share dialog
                    // handles the share. The web fallback replaces the intent.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                    if (ExtraFeedTypeEnum.APP_SHARE.getString().equals(actionType)) {
                        // App shares on Facebook use the app-invite dialog instead of an intent.
                        fbShareApp(activityOrFragment);
                        startIntent = false;
                    } else {

                        // The SDK share dialog is preferred when it can show link content. It
                        // needs the Activity or Fragment for its result handling.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                                    .setContentTitle(title)
                                    .setContentDescription(description)
                                    .setContentUrl(Uri.parse(shareUrl));

                            if (thumbnailUrl != null) {
                                builder.setImageUrl(Uri.parse(thumbnailUrl));
                            }
                            ShareLinkContent content = builder.build();

                            ShareDialog shareDialog = null;

                            if (activityOrFragment instanceof Activity) {
                                shareDialog = new ShareDialog((Activity) activityOrFragment);
                            } else if (activityOrFragment instanceof Fragment) {
                                shareDialog = new ShareDialog((Fragment) activityOrFragment);
                            }

                            if (shareDialog != null) {
                                shareDialog.show(content);
                            }
                            // The dialog handles the share, so the send intent is not started.
                            startIntent = false;
                        } else {

                            // When no share dialog is available, the link opens in the web sharer
                            // through ACTION_VIEW.
                            String url = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl;
                            sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                    }
                } else if (chatApps.contains(packageName)) {
                    // Send WeChat shares straight to its share activity
                    if (packageName.contains("com.tencent.mm")) {
                        ComponentName comp = new ComponentName(packageName, "com.tencent.mm.ui.tools.ShareImgUI");
                        sendIntent.setComponent(comp);
                    }
                    // Only packages accepted by checkShareImageAndTextPackageName receive the
                    // downloaded image along with the text. Every other chat app gets text only.
                    if (checkShareImageAndTextPackageName(packageName)
                            && thumbnailUrl != null) {
                        shareImageAndText(sendIntent, thumbnailUrl, shareText, shareImagePath);
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    // Pinning the package sends the intent straight to the chosen app instead of
                    // opening a chooser.
                    sendIntent.setPackage(packageName);
                } else if (emailApps.contains(packageName)) {
                    // Mail apps get the title as the subject and the full share text as the body.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setPackage(packageName);
                } else {
                    // Unlisted apps receive only the URL as text.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, this.shareUrl);
                    // An app missing from the cached list causes an early return. No
                    // ShareCompleteEvent is posted and nothing is tracked for this attempt.
                    if (!appExists(packageName)) {
                        Toast toast =
                                Toast.makeText(EumakhApplication.getContext(),
                                        "It seems that you don't have this app installed. Please " +
                                                "try" + " sharing using another app.",
                                        Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    } else {
                        sendIntent.setPackage(packageName);
                    }
                }
                // The intent is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK. The other flags give the target a fresh task.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The event is posted and the load UI is torn down before the target app opens,
                // and this happens even when a Facebook dialog handles the share.
                EventBus.getDefault().post(new ShareCompleteEvent());
                timer.cancel();
                dialogHandler.sendMessage(dialogHandler.obtainMessage(DialogHandler.MESSAGE_STOP_LOAD));
                if (startIntent) {
                    EumakhApplication.getContext().startActivity(sendIntent);
                }
                // share_channel is the app label when build found one, and otherwise the package
                // name.
                if (appName != null && appName.length() > 0) {
                    props.put("share_channel", appName);
                } else {
                    props.put("share_channel", packageName);
                }
                // contentId is tracked only when it is exactly 24 characters long. Other lengths
                // are left out of the properties.
                if (contentId != null && contentId.length() ==24) {
                    props.put("contentId", contentId);
                }
                if (itemCagtegory != null) {
                    props.put("contentType", itemCagtegory);
                }
                if (feed != null && feed.getExtraSponsored()) {
                    props.put("adId", feed.getExtraCampaignId());
                }
                // Records whether each of three tooltips has already been shown, using the tooltip
                // ids passed to TooltipUtils.
                props.put("Shown Content Share Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_share"));
                props.put("Shown Content Save Article Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_bookmark"));
                props.put("Shown Add Section Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_add_section"));
                // trackEvent comes from build. For an item type that build does not handle, it
                // stays null.
                TrackingProvider.track(trackEvent, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image-plus-text shares apply only to the exact package com.whatsapp. Substring matches do
     * not count.
     */
    private static boolean checkShareImageAndTextPackageName(String packageName) {
        boolean hasShareImage = false;
        if (packageName.equals("com.whatsapp")) {
            hasShareImage = true;
        }
        return hasShareImage;
    }

    /**
     * Adds text to the intent and, when both a local image path and a URL exist, attaches the
     * image through the FileProvider. The same intent object is changed in place and returned. On
     * any exception, it falls back to text only.
     */
    private static Intent shareImageAndText(Intent intent, String url, String description, String thumbnailPath) {
        try {
            if (thumbnailPath == null || url == null) {
                intent.putExtra(Intent.EXTRA_TEXT, description);
                return intent;
            }

            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, description);
            // The authority is this app's package name plus ".fileprovider". It must match the
            // provider declared for the app, or getUriForFile throws and the text-only fallback is
            // used.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(EumakhApplication.getContext(),
                            EumakhApplication.getContext().getPackageName() + ".fileprovider", new File(thumbnailPath)));
            // Read permission lets the receiving app open the content Uri without access to this
            // app's storage.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception exception) {
            exception.printStackTrace();
            intent.putExtra(Intent.EXTRA_TEXT, description);
        }
        return intent;
    }

    /**
     * Opens the Facebook app-invite dialog from the given Activity or Fragment. It does nothing
     * when the dialog cannot show or the target is neither type.
     */
    public static void fbShareApp(Object activityOrFragment) {
        String appLinkUrl = "http://sh.sampleapp.example/fb-app-invite";
        String previewImageUrl = "http://www.sampleapp.example/wp-content/uploads/2015/10/landing-hero.jpg";

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            if (activityOrFragment instanceof Activity) {
                AppInviteDialog.show((Activity) activityOrFragment, content);
            } else if (activityOrFragment instanceof Fragment) {
                AppInviteDialog.show((Fragment) activityOrFragment, content);
            }
        }
    }
}
