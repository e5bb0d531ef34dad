/*
 * A placeholder panel for a screen that has nothing to show. The constructor inflates its image,
 * title, description and button, and setupEmptyLayout then fills them for one of six situation
 * codes: broken content, no bookmarks, a feature not yet available, no network, no notifications
 * or no discussions. The button is shown only when a click listener is passed.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

/**
 * EmptyLayout
 */
public class EmptyLayout extends LinearLayout {

    /**
     * Type codes for setupEmptyLayout; any value outside 0 to 5 falls back to the same generic
     * texts as BROKEN.
     */
    public static final int EMPTY_TYPE_BROKEN       = 0;
    public static final int EMPTY_TYPE_SAVE         = 1;
    public static final int EMPTY_TYPE_COMING_SOON  = 2;
    public static final int EMPTY_TYPE_OFFLINE      = 3;
    public static final int EMPTY_TYPE_NOTIFICATION = 4;
    public static final int EMPTY_TYPE_DISCUSSION   = 5;


    private View contextView;
    private ImageView emptyImageView;
    private TextView emptyTitleView;
    private TextView emptyDescView;
    private LinearLayout emptyBtnLayout;
    private TextView emptyBtnTextView;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children to this panel, and the return value is this
        // layout itself, so the lookups below search its new children.
        contextView = LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);

        emptyImageView   = (ImageView)  contextView.findViewById(R.id.empty_image);
        emptyTitleView   = (TextView)   contextView.findViewById(R.id.empty_title_text);
        emptyDescView    = (TextView)   contextView.findViewById(R.id.empty_desc_text);

        emptyBtnLayout   = (LinearLayout) contextView.findViewById(R.id.content_button);
        // The button label is looked up inside the button container, so the search covers only
        // that container.
        emptyBtnTextView = (TextView) emptyBtnLayout.findViewById(R.id.btn_text);
    }

    /**
     * Starts from the generic no-content texts and replaces them with the type's own image and
     * texts. BROKEN and unknown types keep the generic texts and leave the image untouched, so an
     * image set by an earlier call stays. It can be called again to switch types.
     */
    public void setupEmptyLayout(int type, OnClickListener listener) {
        String emptyTitle = getResources().getString(R.string.no_content_title_text);
        String emptyDesc  = getResources().getString(R.string.no_content_desc_text);
        String emptyBtnText = getResources().getString(R.string.empty_btn_text);

        switch (type) {
            case EMPTY_TYPE_BROKEN:
                // Keeps the generic texts and whatever image the view already shows.
                break;
            case EMPTY_TYPE_SAVE:
                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.empty_bookmark));
                emptyTitle = getResources().getString(R.string.no_bookmark_title_text);
                emptyDesc  = getResources().getString(R.string.no_bookmark_desc_text);
                emptyBtnText = getResources().getString(R.string.empty_bookmark_btn_text);
                break;
            case EMPTY_TYPE_COMING_SOON:
                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.empty_feature));
                emptyTitle = getResources().getString(R.string.no_feature_title_text);
                emptyDesc  = getResources().getString(R.string.no_feature_desc_text);
                emptyBtnText = getResources().getString(R.string.empty_feature_btn_text);
                break;
            case EMPTY_TYPE_OFFLINE:
                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.empty_offline));
                emptyTitle = getResources().getString(R.string.no_network_title_text);
                emptyDesc  = getResources().getString(R.string.no_network_desc_text);
                emptyBtnText = getResources().getString(R.string.no_network_btn_text);
                break;
            case EMPTY_TYPE_NOTIFICATION:
                // Notifications and discussions reuse the coming-soon image.
                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.empty_feature));
                emptyTitle = getResources().getString(R.string.no_notification_title_text);
                emptyDesc  = getResources().getString(R.string.no_notification_desc_text);
                emptyBtnText   = getResources().getString(R.string.tooltip_discussion_title);
                break;
            case EMPTY_TYPE_DISCUSSION:
                emptyImageView.setImageDrawable(getResources().getDrawable(R.mipmap.empty_feature));
                emptyTitle = getResources().getString(R.string.discussion_no_discussion_title);
                emptyDesc  = getResources().getString(R.string.discussion_no_discussion_desc_text);
                emptyBtnText   = getResources().getString(R.string.discussion_create_topic);
                break;
            default:
                break;
        }

        emptyTitleView.setText(emptyTitle);
        emptyDescView.setText(emptyDesc);
        // The button text is applied only when a listener is given; without one, GONE hides the
        // whole button container and removes it from layout.
        if (listener != null) {
            emptyBtnTextView.setText(emptyBtnText);
            emptyBtnLayout.setOnClickListener(listener);
            emptyBtnLayout.setVisibility(View.VISIBLE);
        } else {
            emptyBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only defers to LinearLayout; the children are already found in the constructor.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

}
