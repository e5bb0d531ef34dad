/*
 * Wires the bookmark and share buttons on feed rows and on the action bar. Each setup method reads
 * the item's saved state or popularity count through RealmHandler and sets icons, colors and
 * labels from it. It then attaches click listeners that toggle the saved flag or share the item,
 * and send a tracking event. One shared instance is created at class load from the application
 * context, and its context and item fields are mutable state seen by every caller of getInstance,
 * so setContext changes the context used by later toasts, dialogs and resource lookups. Saved
 * state is an int where 0 means not saved and any other value means saved.
 */
package com.melmevel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melmevel.EumakhApplication;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.text.NumberFormat;
import java.util.List;

public class FeedButtonUtils {
    /**
     * Built during class initialization with whatever EumakhApplication.getContext() returns at
     * that moment; newInstance gives callers a separate object that does not share this one's
     * fields.
     */
    private static FeedButtonUtils instance = new FeedButtonUtils(EumakhApplication.getContext());
    private Context context;

    /**
     * Plain int copies of the FeedButtonEnum values, needed because switch case labels must be
     * constants; keep them equal to the enum's values or setupToggleButtonColor picks no drawable.
     */
    private static final int FAVORITE_BUTTON = 0;
    private static final int DISCUSSION_BUTTON = 1;
    private static final int BOOKMARK_BUTTON = 2;
    private static final int SHARE_BUTTON = 3;

    public static final int DRAWABLE_FAVORITE = R.mipmap.feed__favorite;
    public static final int DRAWABLE_BOOKMARK = R.mipmap.feed__bookmark;

    private static final int DRAWABLE_ADD_FAVORITE = R.mipmap.feed__add_to_favorite;
    private static final int DRAWABLE_ADD_FAVORITE_WHITE = R.mipmap.feed__add_to_favorite_white;
    private static final int DRAWABLE_ACTION_BOOKMARK = R.mipmap.action__bookmark;
    private static final int DRAWABLE_ACTION_ADD_BOOKMARK = R.mipmap.action__add_to_bookmark;
    private static final int DRAWABLE_ADD_BOOKMARK = R.mipmap.feed__add_to_bookmark;

    /**
     * Last feed passed to a setupFeedButton overload on this object; on the shared instance every
     * caller overwrites it.
     */
    private Feed item;

    /**
     * Button kinds, each with a lowercase name and the int that setupToggleButtonColor switches on
     * through the constants above.
     */
    public enum FeedButtonEnum
    {
        FAVORITE("favorite", 0),
        DISCUSSION("discussion", 1),
        BOOKMARK("bookmark", 2),
        SHARE("share", 3);

        private final String type;
        private final int value;

        private FeedButtonEnum(String type, int val) {
            this.type = type;
            this.value = val;
        }

        public String getString() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Returns an object separate from the shared instance, so its context and item are not seen by
     * other callers.
     */
    public static FeedButtonUtils newInstance(Context context) {
        return new FeedButtonUtils(context);
    }

    public static FeedButtonUtils getInstance() {
        return instance;
    }

    private FeedButtonUtils(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context on this object and returns it for chaining, as in
     * getInstance().setContext(activity).setupToggleButtonDialog(...); on the shared instance this
     * affects all later callers.
     */
    public FeedButtonUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Sets the action bar bookmark icon from stored state without a toast; if the lookup throws,
     * saved stays 0 and the not-saved icon is shown.
     */
    public void initialActionbarIcon(MenuItem item, Feed selectedItem){
        int saved = 0;
        try {
            saved = RealmHandler.isSaved(selectedItem.getContentId());
        } catch (Exception e) {
            e.printStackTrace();

        }
        setupActionBarIcon(item, saved, FeedButtonEnum.BOOKMARK, false);
    }

    /**
     * State 0 shows the add-bookmark icon and, if asked, the removal message; any other state
     * shows the bookmarked icon and the added message. The toast is built only when showMessage is
     * true, which is also the only case where it is shown.
     */
    private void setupActionBarIcon(MenuItem item, int btnState, FeedButtonEnum btnType, boolean showMessage){
        Toast toast = null;
        if (btnState == 0) {
            item.setIcon(DRAWABLE_ACTION_ADD_BOOKMARK);
            if (showMessage){
                toast = Toast.makeText(context, context.getResources().getString(R.string.bookmark_remove_success), Toast.LENGTH_SHORT);
            }
        } else {
            item.setIcon(DRAWABLE_ACTION_BOOKMARK);
            if (showMessage) {
                toast = Toast.makeText(context, context.getResources().getString(R.string.bookmark_add_success), Toast.LENGTH_SHORT);
            }
        }
        if (showMessage){
            toast.show();
        }
    }


    public void setupToggleButtonDialog(MenuItem item, Feed selectedItem){
        setupDialog(item, selectedItem, FeedButtonEnum.BOOKMARK);
    }

    /**
     * Toggles a bookmark from the action bar: saving happens at once, while removing waits for the
     * user to confirm in a dialog. Any exception is printed and swallowed, leaving the icon and
     * stored state as they were at the point of failure.
     */
    private void setupDialog(final MenuItem item, final Feed selectedItem, final FeedButtonEnum btnType) {
        try {
            // A null id is treated as the feed not being stored yet, so it is written first, along
            // with its popularity, before its saved flag is read and toggled.
            String id = RealmHandler.getContentIdByUrl(selectedItem.getUrl());
            if(id == null){
                RealmHandler.saveFeed(selectedItem);
                RealmHandler.updatePopularity(selectedItem);
            }
            int saved = RealmHandler.isSaved(selectedItem.getContentId());
            // Captured as finals so the dialog's click listener can still use them after this
            // method returns.
            final String itemType = selectedItem.getItemType();
            final String contentId = selectedItem.getContentId();

            // Not saved: toggle to saved, switch the icon, show the added toast and track it, all
            // without asking.
            if (saved == 0){
                RealmHandler.toggleSaved(selectedItem.getContentId());
                setupActionBarIcon(item, 1, btnType, true);
                Properties props = new Properties();
                props.put("contentType", itemType);
                props.put("contentId", contentId);
                TrackingProvider.track("Saved article", props);
            }else{
                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                String message = context.getResources().getString(R.string.bookmark_remove_confirm);
                dialog.setMessage(message);

                //Don't let the user to able to close the dialog through out boundary or back pressed
                dialog.setCancelable(false);
                dialog.setPositiveButton(context.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is toggled only when Yes is pressed; No just cancels the
                            // dialog and leaves the bookmark in place.
                            RealmHandler.toggleSaved(selectedItem.getContentId());
                            setupActionBarIcon(item, 0, btnType, true);
                            Properties props = new Properties();
                            props.put("contentType", itemType);
                            props.put("contentId", contentId);
                            TrackingProvider.track("Removed saved article", props);
                        }
                });
                dialog.setNegativeButton(context.getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                });
                dialog.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With whiteIcon the count text takes the cover color and the favorite drawables are used
     * whatever btnType is. Otherwise only FAVORITE and BOOKMARK get a drawable, and other types
     * keep their current background. For example, state 0 with BOOKMARK gives the add-to-bookmark
     * drawable, and any non-zero state gives the filled bookmark.
     */
    private void setupToggleButtonColor(ToggleButton btn, TextView cnt, boolean whiteIcon, int btnState, FeedButtonEnum btnType){
        if (whiteIcon)
        {
            cnt.setTextColor(context.getResources().getColor(R.color.spot_feed_cover_text_color));
            btn.setBackgroundResource((btnState == 0) ? DRAWABLE_ADD_FAVORITE_WHITE : DRAWABLE_FAVORITE);
        }
        else
        {
            cnt.setTextColor(context.getResources().getColor(R.color.feed_text_secondary));
            switch (btnType.getValue()) {
                case FAVORITE_BUTTON:
                    btn.setBackgroundResource((btnState == 0) ? DRAWABLE_ADD_FAVORITE : DRAWABLE_FAVORITE);
                    break;
                case BOOKMARK_BUTTON:
                    btn.setBackgroundResource((btnState == 0) ? DRAWABLE_ADD_BOOKMARK : DRAWABLE_BOOKMARK);
                    break;
                default:
                    break;
            }
        }
    }

    private void hiddenToggleButton(View rootView) {
        LinearLayout btnLayout = (LinearLayout) rootView.findViewById(R.id.feed_item_toggle_layout);
        btnLayout.setVisibility(View.GONE);
    }

    private void hiddenImageButton(View rootView) {
        View fullFeedBtnLayout = rootView.findViewById(R.id.feed_item_image_layout);
        fullFeedBtnLayout.setVisibility(View.GONE);
    }

    /**
     * Null-safe: a row layout without a count view is left alone.
     */
    private void displayCount(TextView cntView, boolean display) {
        if(cntView != null) {
            if(display) {
                cntView.setVisibility(View.VISIBLE);
            } else {
                cntView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the share button for a full-size row, the same as the next overload with isCompact
     * false.
     */
    public View setupFeedButton(View rowView, Fragment fragment, Feed _item, boolean isCover){
        this.item = _item;
        setupImageButton(rowView, fragment, _item, isCover,false);
        return rowView;
    }

    public View setupFeedButton(View rowView, Fragment fragment, Feed _item, boolean isCover,boolean isCompact){
        this.item = _item;
        setupImageButton(rowView, fragment, _item, isCover,isCompact);
        return rowView;
    }

    /**
     * Sets up the bookmark toggle for an adapter row; a click also removes the row at position
     * from items.
     */
    public View setupFeedButton(BaseAdapter adapter, View convertView, Feed item, List<Feed> items, int position){
        setupToggleButton(adapter, convertView, item, items, position, FeedButtonEnum.BOOKMARK);
        return convertView;
    }

    /**
     * Rows without the share layout are left untouched. When the layout exists, the icon and count
     * views are expected too, and a click shares the item with its category as a tracking
     * property.
     */
    private void setupImageButton(View rowView, final Fragment fragment, final Feed item, boolean isCover,boolean isCompact) {
        View btnLayout = rowView.findViewById(R.id.feed_item_image_layout);
        if (btnLayout != null) {
            btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Properties props = new Properties();
                    props.put("referrer", "category feed share button");
                    props.put("categoryId", item.getCategory());
                    if (item != null) {
                        ShareUtils.share(item, context, fragment, props);
                    }
                }
            });

            final ImageView btnIcon = (ImageView)rowView.findViewById(R.id.feed_item_btn_icon);
            final TextView btnCnt = (TextView)rowView.findViewById(R.id.feed_item_btn_cnt);
            // Popularity from local storage decides both the label here and, through
            // setupImageButtonColor, the styling.
            final int cnt = RealmHandler.getPopularityNumber(item.getContentId());
            // Compact rows hide the label. Otherwise a count above 500 shows the hot share text
            // with the count, 1 to 500 shows the share text with the count, and 0 or less shows
            // the plain share text. For example, cnt 1234 gives the hot share text followed by
            // (1,234) in an English locale, and cnt 12 gives the share text followed by (12).
            if(isCompact){
                btnCnt.setVisibility(View.GONE);
            }
            else if (cnt>0){
                // more than 500 shares counts as a hot share
                if (cnt > 500) {
                    displayCount(btnCnt, true);
                    btnCnt.setText(context.getResources().getString(R.string.hot_share) + " (" + NumberFormat.getIntegerInstance().format(cnt) + ")");
                }
                else {
                    displayCount(btnCnt, true);
                    btnCnt.setText(context.getResources().getString(R.string.share) + " (" + NumberFormat.getIntegerInstance().format(cnt) + ")");
                }
            }
            else{
                displayCount(btnCnt, true);
                btnCnt.setText(context.getResources().getString(R.string.share));
            }
            setupImageButtonColor(btnLayout, btnIcon, btnCnt, isCover,cnt,isCompact);
        }
    }

    private void setupImageButtonColor(View btn, ImageView icon, TextView txtCnt, boolean isCover, int cnt){
        setupImageButtonColor(btn, icon, txtCnt, isCover, cnt,false);
    }

    /**
     * Chooses styling in priority order: compact first, then hot share above 500 (where cover only
     * changes the background), then cover, then the default share style. The 500 threshold must
     * match setupImageButton so that label and color agree.
     */
    private void setupImageButtonColor(View btn, ImageView icon, TextView txtCnt, boolean isCover, int cnt,boolean isCompact){
        if (isCompact){
            btn.setBackgroundResource(0);
            Resources r = context.getResources();
            // Compact padding is 8dp left and right and 3dp top and bottom, converted to pixels
            // and truncated; at a density of 2.0 that is 16px and 6px.
            int leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            int topPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
            btn.setPadding(leftPx,topPx,leftPx,topPx);
        }
        else if (cnt > 500) {
            txtCnt.setTextColor(context.getResources().getColor(R.color.spot_feed_hot_share_text_color));
            icon.setBackgroundResource(R.mipmap.feed__share_hot);
            if (isCover){

                btn.setBackgroundResource(R.drawable.feed_btn_hot_share_cover_background);
            }
            else {
                btn.setBackgroundResource(R.drawable.feed_btn_hot_share_background);
            }
        }
        else if (isCover)
        {
            txtCnt.setTextColor(context.getResources().getColor(R.color.spot_feed_cover_text_color));
            btn.setBackgroundResource(R.drawable.feed_btn_cover_background);
            icon.setBackgroundResource(R.mipmap.feed__share_white);
        }
        else{
            txtCnt.setTextColor(context.getResources().getColor(R.color.spot_feed_share_text_color));
            btn.setBackgroundResource(R.drawable.feed_btn_share_background);
            icon.setBackgroundResource(R.mipmap.feed__share);
        }
    }

    /**
     * Works like setupImageButton but uses the given context for sharing and labels, and a
     * caller-chosen referrer. It never uses the hot share label, though setupImageButtonColor
     * still gives counts above 500 the hot styling. The share layout, icon and count views are
     * expected to be present.
     */
    public View setupShareImageButton(final Context context, final Fragment fragment, View rowView, final Feed item, final String referrer, boolean isCover) {
        View btnLayout = rowView.findViewById(R.id.feed_item_image_layout);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Properties props = new Properties();
                props.put("referrer", referrer);
                if (item != null) {
                    ShareUtils.share(item, context, fragment, props);
                }
            }
        });
        final ImageView btnIcon = (ImageView)rowView.findViewById(R.id.feed_item_btn_icon);
        final TextView btnCnt = (TextView)rowView.findViewById(R.id.feed_item_btn_cnt);
        final int cnt = RealmHandler.getPopularityNumber(item.getContentId());
        if (cnt>0){
            displayCount(btnCnt, true);
            btnCnt.setText(context.getResources().getString(R.string.share) + " (" + NumberFormat.getIntegerInstance().format(cnt) + ")");
        }
        else{
            displayCount(btnCnt, true);
            btnCnt.setText(context.getResources().getString(R.string.share));
        }
        setupImageButtonColor(btnLayout, btnIcon, btnCnt, isCover, cnt);
        return rowView;
    }

    /**
     * Binds the bookmark toggle for an adapter row. The count view is always hidden here, and rows
     * missing the toggle or its layout get no listener. Any exception while binding is printed and
     * swallowed.
     */
    private void setupToggleButton(final BaseAdapter adapter, View convertView, final Feed item, final List<Feed> items, final int position, final FeedButtonEnum btnType) {
        try {
            /*Toggle button*/
            final LinearLayout btnLayout = (LinearLayout) convertView.findViewById(R.id.feed_item_toggle_layout);
            final TextView btnCnt =(TextView)convertView.findViewById(R.id.feed_item_toggle_cnt);
            btnCnt.setVisibility(View.GONE);
            final ToggleButton btnToggle = (ToggleButton) convertView.findViewById(R.id.feed_item_toggle_btn);


            if (btnToggle == null || btnLayout == null) {
                //no toggle button
            } else {
                int saved = RealmHandler.isSaved(item.getContentId());
                // The initial drawable reflects the stored saved state; whiteIcon is false, so the
                // normal-color drawables are used.
                setupToggleButtonColor(btnToggle, btnCnt, false, saved, btnType);
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After toggling, the row at the position captured at bind time is removed
                        // and the adapter is refreshed, so the list drops this row whether it was
                        // just saved or unsaved.
                        toggleButton(item, btnToggle, btnCnt, false, btnType);

                        if (items != null) {
                            items.remove(position);
                        }
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the saved flag for a toggle button and moves its displayed count by one. The current
     * count is read back from btnCnt's text, so that text must be empty or a whole number grouped
     * only with commas; for example, "1,204" parses as 1204. A null item is ignored.
     */
    public void toggleButton(Feed selectedItem, ToggleButton btn, TextView btnCnt, boolean whiteIcon, FeedButtonEnum btnType){
        if(selectedItem == null) return;
        int saved = RealmHandler.isSaved(selectedItem.getContentId());
        String itemType = selectedItem.getItemType();
        String contentId = selectedItem.getContentId();
        int cnt = 0;
        // Empty text counts as 0, which is the state left after the count was last hidden.
        if (!btnCnt.getText().toString().replace(",", "").equals("")) {
            cnt = Integer.parseInt(btnCnt.getText().toString().replace(",", ""));
        }

        // Not saved: save it, show the saved drawable, store and show cnt + 1, and track the
        // event, including whether the bookmark tooltip was shown.
        if (saved == 0){
            RealmHandler.toggleSaved(selectedItem.getContentId());
            setupToggleButtonColor(btn, btnCnt, whiteIcon, 1, btnType);
            selectedItem.setFavCnt(cnt + 1);
            btnCnt.setText(NumberFormat.getIntegerInstance().format(cnt + 1));
            Properties props = new Properties();
            props.put("contentType", itemType);
            props.put("contentId", contentId);
            props.put("categoryId",selectedItem.getCategory());
            props.put("Shown Content Save Article Tutorial", TooltipUtils.getTooltipShowed("tooltip_content_bookmark"));
            TrackingProvider.track("Saved article", props);
        }else{
            // Saved: unsave it and decrement; with an empty label this shows -1 until the check
            // below hides it.
            RealmHandler.toggleSaved(selectedItem.getContentId());
            setupToggleButtonColor(btn, btnCnt, whiteIcon, 0, btnType);
            selectedItem.setFavCnt(cnt - 1);
            btnCnt.setText(NumberFormat.getIntegerInstance().format(cnt - 1));
            Properties props = new Properties();
            props.put("contentType", itemType);
            props.put("contentId", contentId);
            props.put("categoryId",selectedItem.getCategory());
            TrackingProvider.track("Removed saved article", props);
        }
        // Counts under 1 hide the view and clear its text so the next toggle starts from 0; for
        // example, removing from 1 gives 0, which is hidden.
        if (Integer.parseInt(btnCnt.getText().toString().replace(",", "")) < 1){
            displayCount(btnCnt, false);
            btnCnt.setText("");
        }else{
            displayCount(btnCnt, true);

        }
    }


}
