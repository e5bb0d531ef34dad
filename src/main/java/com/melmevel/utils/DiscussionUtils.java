/*
 * Fills the area shown under discussion content and adds a few small helpers for discussion
 * screens. Both setupOtherLayouts overloads lead into setup. It clears the given LinearLayout,
 * then adds a horizontally scrolling row of square thumbnails and one single-line text row per
 * link. File images come from a draft and can carry a remove button that reports to a
 * DiscussionOtherLayoutListener. String images are posted urls that open MultiImageDetailActivity.
 * A link tap tries an outside app through openBrowser first and falls back to WebviewActivity. The
 * ban check reads the board list held by UserAccount.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmevel.activity.MultiImageDetailActivity;
import com.melmevel.activity.WebviewActivity;
import com.melmevel.model.Board;
import com.melmevel.model.Discussion;
import com.melmevel.model.Link;
import com.melmevel.news.malaysia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Discussion helpers: the board ban check, short counts, and the images and links shown under a
 * topic, comment or draft.
 */
public class DiscussionUtils {

    /**
     * Side of each square thumbnail in dp; half of its pixel size also serves as right padding on
     * link text when remove buttons are shown.
     */
    private static final int THUMBNAIL_DP = 80;

    /**
     * Called by remove buttons. setup only reports the click and removes no view, so the display
     * changes only when setupOtherLayouts runs again with new lists.
     */
    public interface DiscussionOtherLayoutListener {
        void onLinkRemoveClicked(String link);

        void onImageRemoveClicked(File file);
    }

    /**
     * True when the signed-in user is banned from the board.
     */
    public static boolean checkUserBanned(String board) {
        // A null list means no ban is known, so the method falls through to false.
        List<Board> bannedBoards = UserAccount.getInstance().getBannedBoards();
        if (bannedBoards != null) {
            for (Board banned : bannedBoards) {
                // Entries with a null boardId are skipped, and a null board argument never matches
                // because equals(null) is false.
                if (banned.boardId != null && banned.boardId.equals(board)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 999 stays "999"; larger counts are cut to one decimal: 1250 gives "1.2K", 2000000 "2M".
     */
    public static String formatNumbers(int number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        // Counts from 1000 up to 999999 use K, the rest use M. For 1250, unit is 1000 and tenths =
        // 1250 / 100 = 12, giving 1.2K. For 2000000, tenths = 20 and the zero decimal is dropped,
        // giving 2M. Integer division truncates, so 1999 gives 1.9K, not 2K.
        int unit = number < 1000000 ? 1000 : 1000000;
        int tenths = number / (unit / 10);
        return (tenths / 10) + (tenths % 10 == 0 ? "" : "." + (tenths % 10)) + (unit == 1000 ? "K" : "M");
    }

    /**
     * Opens the url in another app; false when no app takes it.
     */
    public static boolean openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Checking for a handler first lets the caller fall back instead of getting
            // ActivityNotFoundException; the catch turns any other start failure into false as
            // well.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a draft's picked image files and typed links; with removable each has a remove button
     * that reports to the listener.
     */
    public static void setupOtherLayouts(Context context, LinearLayout layout, List<File> images, List<String> urls,
                                         Discussion discussion, boolean removable, DiscussionOtherLayoutListener listener) {
        // A null listener is what tells setup to draw no remove buttons and to make links open on
        // tap.
        setup(context, layout, images, urls, discussion, removable ? listener : null);
    }

    /**
     * Shows the images and links of a posted topic, comment or reply; a tap opens them. The
     * discussion, when given, goes with a link opened in the app's web view. Posted images and
     * links have no remove action, so removable changes nothing here.
     */
    public static void setupOtherLayouts(Context context, LinearLayout layout, ArrayList<String> images, List<Link> links,
                                         boolean removable, Discussion discussion) {
        // Only the urls are kept; null links and links without a url are dropped, and an empty
        // result leaves no link rows.
        List<String> urls = new ArrayList<>();
        if (links != null) {
            for (Link link : links) {
                if (link != null && link.url != null) {
                    urls.add(link.url);
                }
            }
        }
        setup(context, layout, images, urls, discussion, null);
    }

    /**
     * images holds Files from a draft or url Strings from a post, and each element's type picks
     * its behaviour; any element that is not a File is cast to String.
     */
    private static void setup(final Context context, LinearLayout layout, final List<?> images, List<String> urls,
                              final Discussion discussion, final DiscussionOtherLayoutListener listener) {
        // Clearing first lets callers run this again on the same layout after a change without
        // duplicating views.
        layout.removeAllViews();
        boolean hasImages = images != null && images.size() > 0;
        boolean hasLinks = urls != null && urls.size() > 0;
        // When both lists are null or empty, the whole layout is hidden.
        layout.setVisibility(hasImages || hasLinks ? View.VISIBLE : View.GONE);
        int size = SizeUtils.convertDipToPixels(context, THUMBNAIL_DP);
        int margin = SizeUtils.convertDipToPixels(context, 4);

        if (hasImages) {
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            LinearLayout row = new LinearLayout(context);
            scroll.addView(row);
            layout.addView(scroll);
            for (final Object image : images) {
                FrameLayout frame = new FrameLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // With no left margin, the first thumbnail lines up with the layout's edge; the
                // right margin spaces the thumbnails apart.
                params.setMargins(0, margin, margin, margin);
                row.addView(frame, params);
                ImageView thumbnail = new ImageView(context);
                frame.addView(thumbnail, new FrameLayout.LayoutParams(size, size));
                // Draft images load from disk and are never opened on tap; they get a remove
                // button only when a listener is set.
                if (image instanceof File) {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(context).load((File) image).centerCrop().into(thumbnail);
                    if (listener != null) {
                        addRemoveButton(frame, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onImageRemoveClicked((File) image);
                            }
                        });
                    }
                } else {
                    // sizeType 1 is neither avatar nor full size, so ImageUtils shows the default
                    // background colour while loading and sizes the image to the view.
                    ImageUtils.getInstance().loadImage(context, thumbnail, (String) image, 1, ImageView.ScaleType.CENTER_CROP);
                    thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every thumbnail opens the viewer with a copy of the whole url list,
                            // not just the tapped image.
                            Intent intent = new Intent(context, MultiImageDetailActivity.class);
                            intent.putExtra(MultiImageDetailActivity.ARGS_IMAGE_URLS, new ArrayList<>((List<String>) images));
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // Each link gets its own FrameLayout so a remove button can sit over the top-right corner
        // of its text.
        if (hasLinks) {
            for (final String url : urls) {
                FrameLayout frame = new FrameLayout(context);
                layout.addView(frame);
                TextView text = new TextView(context);
                text.setText(url);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setTextColor(context.getResources().getColor(R.color.spot_feed_share_text_color));
                // Right padding of half a thumbnail keeps the ellipsized text clear of the remove
                // button; without a listener the text uses the full width.
                text.setPadding(0, margin, listener != null ? size / 2 : 0, margin);
                frame.addView(text);
                if (listener != null) {
                    addRemoveButton(frame, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onLinkRemoveClicked(url);
                        }
                    });
                } else {
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // false means no outside app took the url, so the app's own web view
                            // shows it together with the discussion.
                            if (!openBrowser(context, url)) {
                                Intent intent = new Intent(context, WebviewActivity.class);
                                intent.putExtra(WebviewActivity.EXTRA_URL, url);
                                intent.putExtra(WebviewActivity.EXTRA_ITEM, discussion);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Added after the content, so it is drawn on top at the frame's top-right corner.
     */
    private static void addRemoveButton(FrameLayout frame, View.OnClickListener onClick) {
        ImageView remove = new ImageView(frame.getContext());
        remove.setImageResource(R.mipmap.ic_action_remove);
        remove.setOnClickListener(onClick);
        frame.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
